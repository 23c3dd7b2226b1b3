/*
 * Shows a non-cancelable modal dialog with an optional title, tagged rich-text content and up to
 * two buttons, and reports button clicks and page switches to Tracker. The static showDialog and
 * showSimpleDialog factories build an Alerter holding the context and title, then createDialog
 * shows the dialog, inflates the layout, renders the parsed content and wires each button. If the
 * dialog cannot be shown, or building it throws, the negative listener (or else the positive one)
 * is called with a null dialog so the caller's flow still goes on. The live dialog sits in a field
 * that dismissal clears, and setDialogTrackInfo logs a page switch only while that field is set.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import com.netease.ntunisdk.aas.AasHelper;
import com.netease.ntunisdk.aas.AasPluginManager;

public class Alerter {

    /**
     * When false, a button with a listener leaves the dialog open after the listener runs. A
     * button without a listener still dismisses.
     */
    private boolean autoDismiss = true;
    private final Context context;
    private final String message;

    /**
     * These three are read when a button is clicked, so they may be set after the dialog is
     * already shown.
     */
    private String pageName;
    private String positiveTrackTag;
    private String negativeTrackTag;
    /**
     * The currently shown dialog. It is set before show() and reset to null by the dismiss
     * listener, and stays null when creation was skipped.
     */
    private Dialog dialog;

    public Alerter(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * Returns the shown dialog, or null when content is empty, the context is null or a gone
     * Activity, or an exception occurs. In each null case at most one fallback listener fires,
     * with a null DialogInterface.
     */
    private Dialog createDialog(DialogLayout dialogLayout, String content, final NtSdkTagParser.OnSpanClickListener onSpanClickListener,
                                String positiveStr, final DialogInterface.OnClickListener positiveListener,
                                String negativeStr, final DialogInterface.OnClickListener negativeListener) {
        if (TextUtils.isEmpty(content) || context == null || context instanceof Activity && AasHelper.isActivityGone((Activity) context)) {
            if (negativeListener != null) {
                // The negative listener wins over the positive one. showSimpleDialog passes no
                // negative listener, so its listener gets BUTTON_POSITIVE here.
                negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (positiveListener != null) {
                positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
            return null;
        }

        try {
            final Dialog pluginDialog = new PluginDialog(context);
            pluginDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Stored before show() so the generic catch below can dismiss a dialog that was
            // already shown when a later step failed.
            dialog = pluginDialog;

            pluginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Alerter.this.dialog = null;
                }
            });
            // show() runs before the window styling and setContentView, so a BadTokenException
            // from it lands in the first catch.
            pluginDialog.show();
            AasPluginManager.getInstance().playSound(2);
            pluginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pluginDialog.getWindow().setGravity(Gravity.CENTER);
            pluginDialog.setCancelable(false);
            // The findViewById lookups below depend on this layout, so they must come after it.
            pluginDialog.setContentView(dialogLayout.getLayoutResId());

            final TextView msgTv = (TextView) pluginDialog.findViewById(dialogLayout.getTitleViewId());
            // An empty title hides the title view entirely instead of leaving a blank line.
            if (TextUtils.isEmpty(message)) {
                msgTv.setVisibility(View.GONE);
            } else {
                msgTv.setText(message);
                msgTv.setVisibility(View.VISIBLE);
            }

            TextView contentTv = (TextView) pluginDialog.findViewById(dialogLayout.getContentViewId());
            // Lets long content scroll inside its TextView.
            contentTv.setMovementMethod(new ScrollingMovementMethod());
            NtSdkTagParser.RichTextView richTextView = new NtSdkTagParser.RichTextView(contentTv, onSpanClickListener);


            // Content tags are parsed into nested lists of NtSdkString and written into contentTv
            // through richTextView, using the context-based replacer. Clicks on the resulting
            // spans go to onSpanClickListener.
            List<List<NtSdkString>> contentList = NtSdkTagParser.parseNtSdkTags(content);
            NtSdkColorReplaceFactory.NtSdkStringMiddleReplacer middleReplacer = NtSdkColorReplaceFactory.replace2H22(context);
            NtSdkTagParser.setNtSdkStrings2TextView(contentList, middleReplacer, richTextView);


            final Button btnPositive = (Button) pluginDialog.findViewById(dialogLayout.getPositiveButtonId());
            Button btnNegative = (Button) pluginDialog.findViewById(dialogLayout.getNegativeButtonId());
            // setBackgroundTintMode exists only from Lollipop, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnPositive.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
                btnNegative.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
            }

            if (positiveStr != null) {
                btnPositive.setText(positiveStr);
                // On click, Tracker logs the positive tag, then the listener runs, then the dialog
                // is dismissed unless autoDismiss is false.
                btnPositive.setOnClickListener(new SoundClickListener() {
                    @Override
                    public final void handleClick(View v) {
                        Tracker.getInstance().logViewClickedEvent(context, pageName, positiveTrackTag);
                        if (positiveListener != null) {
                            positiveListener.onClick(pluginDialog, DialogInterface.BUTTON_POSITIVE);
                            if (!autoDismiss) {
                                return;
                            }
                        }
                        pluginDialog.dismiss();
                    }
                });
            } else {
                // A null label hides the button together with the divider between the buttons.
                btnPositive.setVisibility(View.GONE);
                pluginDialog.findViewById(dialogLayout.getDividerViewId()).setVisibility(View.GONE);
            }

            if (negativeStr != null) {
                btnNegative.setText(negativeStr);
                // Mirrors the positive button but logs negativeTrackTag and passes
                // BUTTON_NEGATIVE.
                btnNegative.setOnClickListener(new SoundClickListener() {
                    @Override
                    public final void handleClick(View v) {
                        Tracker.getInstance().logViewClickedEvent(context, pageName, negativeTrackTag);
                        if (negativeListener != null) {
                            negativeListener.onClick(pluginDialog, DialogInterface.BUTTON_NEGATIVE);
                            if (!autoDismiss) {
                                return;
                            }
                        }
                        pluginDialog.dismiss();
                    }
                });
            } else {
                btnNegative.setVisibility(View.GONE);
                pluginDialog.findViewById(dialogLayout.getDividerViewId()).setVisibility(View.GONE);
            }

            // hide the divider unless both buttons are shown
            View tmpV = pluginDialog.findViewById(dialogLayout.getDividerViewId());
            if (positiveStr == null || negativeStr == null) {
                tmpV.setVisibility(View.GONE);
            }

            return pluginDialog;
        } catch (WindowManager.BadTokenException | IllegalArgumentException e) {
            ErrorLogger.log(e);
            // 还是要执行后续逻辑的，此处不能拦截掉
            if (negativeListener != null) {
                negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (positiveListener != null) {
                positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        } catch (Exception e) {
            // For any other failure the partly built dialog is dismissed and cleared before the
            // fallback runs, so it is never left on screen half-built.
            ErrorLogger.log(e);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (negativeListener != null) {
                negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (positiveListener != null) {
                positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        }
        return null;
    }

    /**
     * A null window is ignored. Full screen lets content draw into the short-edge cutout on P and
     * later and applies immersive mode. Otherwise the default cutout mode returns and the
     * navigation bar is shown.
     */
    public static void setFullScreen(Window window, boolean isFullScreen) {
        if (window == null) {
            return;
        }
        if (isFullScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
            AasHelper.setImmersive(window);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                window.setAttributes(lp);
            }
            showNavigationBar(window);

        }
    }

    /**
     * The Alerter is returned even when no dialog was shown, in which case obtainDialog returns
     * null.
     */
    public static Alerter showDialog(Context context, final String title, String content, final NtSdkTagParser.OnSpanClickListener onSpanClickListener,
                                     String positiveStr, final DialogInterface.OnClickListener positiveListener,
                                     String negativeStr, final DialogInterface.OnClickListener negativeListener) {
        Alerter alerter = new Alerter(context, title);
        alerter.createDialog(new DefaultLayout(), content, onSpanClickListener, positiveStr, positiveListener, negativeStr, negativeListener);
        return alerter;
    }

    public static Alerter showDialog(Context context, final String title, String content,
                                     String positiveStr, final DialogInterface.OnClickListener positiveListener,
                                     String negativeStr, final DialogInterface.OnClickListener negativeListener) {
        // Same dialog with no span click handling.
        return showDialog(context, title, content, null, positiveStr, positiveListener, negativeStr, negativeListener);
    }

    public static void showNavigationBar(Window window) {
        // Setting only SYSTEM_UI_FLAG_VISIBLE replaces any hide or immersive flags, bringing the
        // system bars back. The window must not be null here, unlike in setFullScreen.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static Alerter showSimpleDialog(Context context, final String title, String content,
                                           String positiveStr, DialogInterface.OnClickListener listener) {
        Alerter alerter = new Alerter(context, title);
        // One-button form: only the positive button and its listener are passed, so the negative
        // button and divider are hidden.
        alerter.createDialog(new DefaultLayout(), content, null, positiveStr, listener, null, null);
        return alerter;
    }

    /**
     * Returns null before a successful show and after dismissal.
     */
    public Dialog obtainDialog() {
        return dialog;
    }

    /**
     * Returns this so it can be chained after a factory call.
     */
    public Alerter setAutoDismissOnClick(boolean enabled) {
        this.autoDismiss = enabled;
        return this;
    }

    public Alerter setDialogTrackInfo(String pageName, String positiveTrackTag, String negativeTrackTag) {
        this.pageName = pageName;
        this.positiveTrackTag = positiveTrackTag;
        this.negativeTrackTag = negativeTrackTag;
        // The page switch is logged only while a dialog is shown, so call this after the factory,
        // not before.
        if (dialog != null) {
            Tracker.getInstance().logPageSwitch(context, this.pageName);
        }
        return this;
    }
}
