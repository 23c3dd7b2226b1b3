package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.aas.R;
import com.netease.ntunisdk.aas.AasHelper;
import com.netease.ntunisdk.aas.AasPluginManager;

public final class RuleDialogBuilder {

    final Activity activity;
    private final String content;
    final NtSdkTagParser.OnSpanClickListener spanListener;
    private final String confirmText;
    final View.OnClickListener confirmListener;
    private final String cancelText;
    final View.OnClickListener cancelListener;
    String pageName;
    String confirmEventName;
    String cancelEventName;
    private Dialog dialog;

    private RuleDialogBuilder(Activity activity, String content, NtSdkTagParser.OnSpanClickListener spanListener,
                              String confirmText, View.OnClickListener confirmListener) {

        this.activity = activity;
        this.content = content;
        this.spanListener = spanListener;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        // The only constructor leaves the cancel text and listener null, so the cancel button and
        // the divider are always hidden.
        this.cancelText = null;
        this.cancelListener = null;
    }

    /**
     * The confirm text comes from AasPluginManager's string lookup; the instance is returned even
     * if no dialog was shown.
     */
    public static RuleDialogBuilder create(Activity activity, String content, NtSdkTagParser.OnSpanClickListener spanListener,
                                           View.OnClickListener confirmListener) {
        final RuleDialogBuilder dialog = new RuleDialogBuilder(activity, content, spanListener,
                AasPluginManager.getInstance().getString(activity, R.string.noah_game__aas_i_know), confirmListener);
        dialog.show();
        return dialog;
    }

    private boolean isDialogShowing() {
        return dialog != null;
    }

    /**
     * 展示弹窗
     */
    private void show() {
        if (AasHelper.isActivityGone(activity)
                || TextUtils.isEmpty(content)
                || (TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText))) {
            // 无法展示弹窗时直接回调按钮监听
            if (confirmListener != null) {
                // Listeners must accept a null view on this path.
                confirmListener.onClick(null);
            } else if (cancelListener != null) {
                cancelListener.onClick(null);
            }
            return;
        }

        final Dialog dialog = new PluginDialog(activity, R.style.NoahGameAAS_Dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The title feature is requested before setContentView, as Android requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.noah_game__aas_dialog);
        dialog.show();
        // Stored before the dismiss listener is set; cleared on dismiss so isDialogShowing turns
        // false.
        this.dialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RuleDialogBuilder.this.dialog = null;
            }
        });
        dialog.setCancelable(false);

        final TextView message = dialog.findViewById(R.id.noah_game__aas_alert_message);
        // Lets long rule text scroll inside the message view.
        message.setMovementMethod(new ScrollingMovementMethod());
        // Forwards real-name and URS real-name span taps to spanListener when one is present; FF
        // rules taps do nothing.
        NtSdkTagParser.RichTextView richTextView = new NtSdkTagParser.RichTextView(message, new NtSdkTagParser.OnSpanClickListener() {

            @Override
            public void onRealnameClicked() {
                if (null != spanListener) {
                    spanListener.onRealnameClicked();
                }
            }

            @Override
            public void onUrsRealnameClicked(String span) {
                if (null != spanListener) {
                    spanListener.onUrsRealnameClicked(span);
                }
            }

            @Override
            public void onFFRulesClicked(String span) {
            }
        });

        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(content),
                NtSdkColorReplaceFactory.replace2H22(activity), richTextView);

        final Button confirm = dialog.findViewById(R.id.noah_game__aas_confirm);
        final Button cancel = dialog.findViewById(R.id.noah_game__aas_cancel);
        final View divider = dialog.findViewById(R.id.noah_game__aas_btn_divider);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            confirm.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
            cancel.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
        }

        // An empty text hides its button and also the shared divider, so a single button shows
        // without a divider.
        if (TextUtils.isEmpty(confirmText)) {
            confirm.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            confirm.setText(confirmText);
            confirm.setOnClickListener(new SoundClickListener() {
                @Override
                void handleClick(View view) {
                    // Until setTrackingNames is called, pageName and confirmEventName are null
                    // here.
                    Tracker.getInstance().logViewClickedEvent(activity, pageName, confirmEventName);
                    dialog.dismiss();
                    if (null != confirmListener) {
                        confirmListener.onClick(view);
                    }
                }
            });
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(new SoundClickListener() {
                @Override
                void handleClick(View view) {
                    Tracker.getInstance().logViewClickedEvent(activity, pageName, cancelEventName);
                    dialog.dismiss();
                    if (null != cancelListener) {
                        cancelListener.onClick(view);
                    }
                }
            });
        }
    }

    /**
     * Clears cancelEventName. Logs the page switch only while the dialog is up, which after create
     * means it was actually shown and not yet dismissed.
     */
    public final RuleDialogBuilder setTrackingNames(String pageName, String confirmEventName) {
        this.pageName = pageName;
        this.confirmEventName = confirmEventName;
        this.cancelEventName = null;

        if (isDialogShowing()) {
            Tracker.getInstance().logPageSwitch(activity, this.pageName);
        }
        return this;
    }
}
