/*
 * Shows a non-cancelable dialog with a confirm button and a tagged message that may contain a
 * realname link. show builds the dialog through create, displays it and plays a sound. A tap on
 * the link calls realnameListener with the message view, and the confirm button dismisses the
 * dialog and then calls confirmListener.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.SpanUtils;
import com.netease.mpay.widget.SafeDialog;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.sound.SoundBox;

public class InvalidRealnameDialog {
    private Activity activity;
    private String message;
    private View.OnClickListener realnameListener;
    private View.OnClickListener confirmListener;

    public InvalidRealnameDialog(Activity activity,
                                 String message,
                                 View.OnClickListener realnameListener,
                                 View.OnClickListener confirmListener) {
        this.activity = activity;
        this.message = message;
        this.realnameListener = realnameListener;
        this.confirmListener = confirmListener;
    }

    public static void show(Activity activity, String message, View.OnClickListener realnameListener, View.OnClickListener confirmListener) {
        InvalidRealnameDialog dialogBuilder = new InvalidRealnameDialog(activity, message, realnameListener, confirmListener);
        Dialog dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
            SoundBox.getInstance().playSound(2);
        }
    }

    /**
     * Returns null when the activity is destroyed, so show displays nothing in that case.
     */
    public Dialog create() {
        if (ViewUtils.isActivityDestroyed(activity)) {
            return null;
        }

        final Dialog dialog = new SafeDialog(activity, R.style.NeteaseMpay_AntiAddiction_Window);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER);

        dialog.setContentView(R.layout.netease_mpay__aas_origin_invalid_realname_verify_dialog);
        // Back presses and outside taps do not close it; the confirm button is the way out here.
        dialog.setCancelable(false);

        final TextView tv = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        // Only the realname link is acted on; taps on the other span kinds do nothing here.
        final NtSdkTagParser.SpanClickTarget spanCallback = new NtSdkTagParser.SpanClickTarget(tv, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            public void onFFRulesClicked(String content) {
            }

            @Override
            public void onUrsRealnameClicked(String content) {
                // Without a listener, a tap on the link does nothing.
                if (realnameListener != null) {
                    realnameListener.onClick(tv);
                }
            }

            @Override
            public void onRealnameClicked() {
            }
        });
        // The parsed message is rendered into tv, and spanCallback receives the link taps.
        NtSdkTagParser.applySpans(NtSdkTagParser.parse(message), SpanUtils.getSpanStyle(activity), spanCallback);

        Button confirmBtn = (Button) dialog.findViewById(R.id.netease_mpay__i_know);
        confirmBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                // Dismisses before calling the listener, so the listener runs with the dialog
                // already closed.
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });

        return dialog;
    }
}
