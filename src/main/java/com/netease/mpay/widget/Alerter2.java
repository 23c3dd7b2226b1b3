/*
 * Builds and shows alert, text, list and floating message dialogs for one Context, and falls back
 * to listener callbacks when a dialog cannot be shown. Most public show methods pass through
 * showAlertDialog, showAlertDialogWithCancel and showAlertDialogWithLayout into
 * showCustomAlertDialog. Each of those layers fills one more argument with a default: no cancel
 * callback, the default layout, an empty title. Every dialog is created from the proxy activity
 * that PluginHelper.getProxyActivity2 returns for the context, so the context must be an Activity.
 * autoDismiss, cancelable and the three stat tags are shared by every later dialog of this
 * instance, so setStatTags and disableCancel must run before the show call they should affect.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.widget.floating.FloatingContent;
import com.netease.mpay.widget.floating.FloatingWindow;

public class Alerter2 {

    /**
     * Every show path casts this to Activity before asking PluginHelper for the proxy activity.
     */
    private Context context;
    /**
     * When true, a button or list-item click dismisses the dialog after its listener has run; when
     * false, the listener must dismiss the dialog itself.
     */
    private boolean autoDismiss;
    /**
     * Passed to SdkAvailability.createAlertDialog and ViewUtils.applyBackground. Only
     * disableCancel clears it, and only dialogs created afterwards see the change.
     */
    private boolean cancelable;

    /**
     * Page tag for MCountTracker. While it is empty, no page switch and no button click is
     * tracked, whatever the two button tags hold.
     */
    private String statTag;
    private String statPositiveTag;
    private String statNegativeTag;

    public Alerter2(Context c) {
        this(c, true);
    }

    /**
     * dismissOnOk becomes autoDismiss; the one-argument constructor passes true.
     */
    public Alerter2(Context c, boolean dismissOnOk) {
        context = c;
        autoDismiss = dismissOnOk;
        cancelable = true;
    }

    /**
     * The message is set through AASProxy instead of TextView.setText, using the proxy activity
     * the dialog was built from.
     */
    private void setNtSdkText(final Activity proxyActivity, TextView textView, String text) {
        AASProxy.getInstance().setNtSdkStringWithReplaceH22(proxyActivity, textView, text);
    }

    /**
     * Shows a titled, scrollable block of texts with no buttons. The four int arguments are a
     * layout and three view ids looked up inside it.
     */
    private void showTextDialog(String title, String[] texts, int containerLayout, int alertBoxLayout, int titleView, int textsContainer) {
        // Any negative id, a null or empty array, or an empty first entry makes this a silent
        // no-op with no callback.
        if (null == texts || texts.length < 1 || TextUtils.isEmpty(texts[0]) || containerLayout < 0 || alertBoxLayout < 0 || titleView < 0 || textsContainer < 0) {
            return;
        }
        // A missing or destroyed activity could not host the dialog, so the method returns before
        // building it.
        if (null == context
                || (context instanceof Activity && ViewUtils.isActivityDestroyed((Activity) context))) {
            return;
        }
        // The cast below needs an Activity context; a ClassCastException from any other context
        // lands in the generic catch and is only logged.
        try {
            // This dialog has no stat tracking.
            final Dialog dialog = SdkAvailability.createAlertDialog(PluginHelper.getProxyActivity2((Activity)context), cancelable);

            // These two calls make the back key and an outside touch close this dialog, whatever
            // cancelable value went to createAlertDialog.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(containerLayout);

            // The window takes the width and height declared on the alert box view; if that view
            // or its params are missing, the window keeps its default size.
            LinearLayout container = (LinearLayout) dialog.findViewById(alertBoxLayout);
            ViewGroup.LayoutParams params = null != container ? container.getLayoutParams() : null;
            if (null != params) {
                dialog.getWindow().setLayout(params.width, params.height);
            }

            // An empty title hides the title view rather than leaving a blank line.
            TextView titleTv = (TextView) dialog.findViewById(titleView);
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
                titleTv.setVisibility(View.VISIBLE);
            } else {
                titleTv.setVisibility(View.GONE);
            }

            // Each text is followed by a blank line, so {"a", "b"} becomes "a\n\nb\n\n", trailing
            // separator included.
            StringBuilder msgBuffer = new StringBuilder();
            for (String msg : texts) {
                msgBuffer.append(msg);
                msgBuffer.append("\n\n");
            }
            TextView textsTv = (TextView) dialog.findViewById(textsContainer);
            // The scrolling movement method lets a long message scroll inside the text view.
            textsTv.setMovementMethod(new ScrollingMovementMethod());
            textsTv.setText(msgBuffer.toString());
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Logger2.logException(e);
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Two-button alert with no cancel callback, the default layout and an empty title; stat
     * decides whether the back key can cancel it.
     */
    public Dialog showAlertDialog(String message, String positive,
                                  final DialogInterface.OnClickListener positiveListener,
                                  String negative,
                                  final DialogInterface.OnClickListener negativeListener,
                                  final boolean stat) {
        return showAlertDialogWithCancel(message, positive, positiveListener, negative, negativeListener, stat, null);
    }

    /**
     * Same as showAlertDialog, plus a callback that runs when the dialog is cancelled (only if
     * stat is true) or cannot be shown.
     */
    public Dialog showAlertDialogWithCancel(String message, String positive,
                                            final DialogInterface.OnClickListener positiveListener,
                                            String negative,
                                            final DialogInterface.OnClickListener negativeListener,
                                            final boolean stat,
                                            final CancelCallback cancelCallback) {

        return showAlertDialogWithLayout(message, positive, positiveListener, negative, negativeListener, stat, cancelCallback, null);
    }

    /**
     * Adds an optional layout id; null selects the default login alert layout.
     */
    public Dialog showAlertDialogWithLayout(String message, String positive, final DialogInterface.OnClickListener positiveListener, String negative, final DialogInterface.OnClickListener negativeListener, final boolean stat, final CancelCallback cancelCallback, final Integer layoutId) {
        return showCustomAlertDialog("", message, positive, positiveListener, negative, negativeListener, stat, cancelCallback, layoutId);
    }

    /**
     * Shows the dialog and returns it. Returns null when the
     * dialog cannot be built. In that case exactly one fallback runs: cancelCallback first, then
     * the negative listener, then the positive listener, with a null dialog.
     */
    public Dialog showCustomAlertDialog(String title, String message, String positive,
                                        final DialogInterface.OnClickListener positiveListener,
                                        String negative,
                                        final DialogInterface.OnClickListener negativeListener,
                                        final boolean stat,
                                        final CancelCallback cancelCallback,
                                        final Integer layoutId) {
        // An empty message counts as unshowable, like a missing or destroyed activity, so the
        // caller still gets the single fallback call.
        if (TextUtils.isEmpty(message) || null == context
                || (context instanceof Activity && ViewUtils.isActivityDestroyed((Activity) context))) {
            if (null != cancelCallback) {
                cancelCallback.onDismiss();
            } else if (null != negativeListener) {
                negativeListener.onClick(null, Dialog.BUTTON_NEGATIVE);
            } else if (null != positiveListener) {
                positiveListener.onClick(null, Dialog.BUTTON_POSITIVE);
            }
            return null;
        }
        try {
            final Activity proxyActivity = PluginHelper.getProxyActivity2((Activity)context);
            final Dialog dialog = SdkAvailability.createAlertDialog(proxyActivity, cancelable);
            // The page switch is tracked after the dialog is created but before setup finishes, so
            // a later exception in this block still leaves a page view counted.
            if (!TextUtils.isEmpty(statTag)) {
                MCountTracker.getInstance().trackPageSwitch(context, statTag);
            }

            // Despite its name, stat only controls back-key cancelling here; tracking depends on
            // statTag alone.
            dialog.setCancelable(stat);
            // A custom layout must carry the same message, button and divider ids as the default,
            // because those lookups are used without null checks. Only the title view may be
            // absent.
            dialog.setContentView(layoutId != null ? layoutId : R.layout.netease_mpay__login_alert_dialog);

            TextView titleText = (TextView) dialog.findViewById(R.id.netease_mpay__alert_title);
            // With an empty title, the title view keeps whatever text the layout declares.
            if (titleText != null && !TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }

            TextView textMessage = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
            setNtSdkText(proxyActivity, textMessage, message);

            Button positiveButton = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
            if (null != positive) {
                positiveButton.setText(positive);
                // On click, the listener runs first with the live dialog, then tracking, then the
                // auto-dismiss, so the listener sees the dialog still showing.
                positiveButton.setOnClickListener(new ThrottledClickListener() {

                    @Override
                    public void onViewClick(View v) {
                        if (null != positiveListener) {
                            positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        }
                        if (!TextUtils.isEmpty(statTag)) {
                            MCountTracker.getInstance().trackButtonClick(context, statTag, statPositiveTag);
                        }
                        if (autoDismiss) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // A null label removes the button and the divider between the buttons; an empty
                // string still shows the button.
                positiveButton.setVisibility(View.GONE);
                dialog.findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
            }

            Button negativeButton = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);
            if (null != negative) {
                negativeButton.setText(negative);
                // Mirrors the positive handler but reports statNegativeTag.
                negativeButton.setOnClickListener(new ThrottledClickListener() {

                    @Override
                    public void onViewClick(View v) {
                        if (null != negativeListener) {
                            negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        }
                        if (!TextUtils.isEmpty(statTag)) {
                            MCountTracker.getInstance().trackButtonClick(context, statTag, statNegativeTag);
                        }
                        if (autoDismiss) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
                dialog.findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
            }

            // Only a cancelable dialog gets the cancel listener. Button clicks dismiss rather than
            // cancel, so cancelCallback runs on a cancel such as the back key, never on a click.
            if (stat && null != cancelCallback) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        cancelCallback.onDismiss();
                    }
                });
            }
            // 只有1个按钮时，隐藏分隔线并使用单按钮背景
            View divider = dialog.findViewById(R.id.netease_mpay__alert_btn_divider);
            // If both labels are null, the first branch wins and styles the hidden negative
            // button. If both are set, neither branch runs and each button keeps its layout
            // background.
            if (positive == null) {
                divider.setVisibility(View.GONE);
                ViewUtils.applyBackground(context, negativeButton, R.drawable.netease_mpay__btn_02, cancelable);
            } else if (negative == null) {
                divider.setVisibility(View.GONE);
                ViewUtils.applyBackground(context, positiveButton, R.drawable.netease_mpay__btn_02, cancelable);
            }

            dialog.show();
            return dialog;
        } catch (WindowManager.BadTokenException e) {
            Logger2.logException(e);
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        // Reached only after an exception above. The same single fallback as the early return runs
        // with a null dialog, so a caller waiting on a listener still gets one call.
        if (null != cancelCallback) {
            cancelCallback.onDismiss();
        } else if (null != negativeListener) {
            negativeListener.onClick(null, Dialog.BUTTON_NEGATIVE);
        } else if (null != positiveListener) {
            positiveListener.onClick(null, Dialog.BUTTON_POSITIVE);
        }
        return null;
    }

    /**
     * The tags apply to every later dialog of this instance; returning this lets the call be
     * chained before a show method.
     */
    public Alerter2 setStatTags(String pageStatTag, String positiveStatTag, String negativeStatTag) {
        statTag = pageStatTag;
        statPositiveTag = positiveStatTag;
        statNegativeTag = negativeStatTag;
        return this;
    }

    /**
     * No method sets cancelable back to true, so this holds for the rest of this instance.
     */
    public void disableCancel() {
        cancelable = false;
    }

    // 显示提示窗口
    public void showMessage(String message) {
        showMessageWindow(message, 0, 0);
    }

    // 在指定位置显示提示窗口
    public void showMessageWindow(final String message, final int x, final int y) {
        // An empty message shows nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        final Activity proxyActivity = PluginHelper.getProxyActivity2((Activity)context);
        // FloatingWindow takes the position from getX and getY and builds the view through
        // createView, which inflates the alerter window layout and sets the captured message.
        new FloatingWindow(proxyActivity).show(new FloatingContent() {
            @Override
            public int getX() {
                return x;
            }

            @Override
            public int getY() {
                return y;
            }

            @Override
            public View createView() {
                View v = LayoutInflater.from(proxyActivity).inflate(R.layout.netease_mpay__widget_alerter_window, null, false);
                ((TextView)v.findViewById(R.id.netease_mpay__widget_alert_window_text)).setText(message);
                return v;
            }

        });
    }

    /**
     * Single button with no listener; stat is true, so the back key can cancel it.
     */
    public void showMessageDialog(String message, String positiveText) {
        showAlertDialog(message, positiveText, null, null, null, true);
    }

    public void showMessageDialogWithListener(String message, String positiveText, DialogInterface.OnClickListener listener) {
        showAlertDialog(message, positiveText, listener, null, null, true);
    }

    /**
     * Runs when a cancelable alert is cancelled, and as the first-priority fallback when
     * showCustomAlertDialog cannot show its dialog.
     */
    public interface CancelCallback {
        void onDismiss();
    }

    public void showTextsDialog(String title, String[] texts) {
        // Fills showTextDialog's layout and view-id arguments with the login popup resources.
        showTextDialog(title, texts, R.layout.netease_mpay__login_popup_dialog, R.id.netease_mpay__login_alert_dialog, R.id.netease_mpay__alert_title, R.id.netease_mpay__text_container);
    }

    /**
     * Input that cannot produce a list is reported as onClick(null, 0). A real pick passes the
     * dialog, so a null dialog is how a caller tells this apart from choosing item 0.
     */
    public void showListDialog(final String[] items, final DialogInterface.OnClickListener listener) {
        if (null == items || items.length == 0) {
            if (null != listener) {
                listener.onClick(null, 0);
            }
            return;
        }
        if (null == context
                || (context instanceof Activity && ViewUtils.isActivityDestroyed((Activity) context))) {
            if (null != listener) {
                listener.onClick(null, 0);
            }
            return;
        }
        try {
            final Activity proxyActivity = PluginHelper.getProxyActivity2((Activity)context);
            final Dialog dialog = SdkAvailability.createAlertDialog(proxyActivity, cancelable);
            dialog.setContentView(R.layout.netease_mpay__login_alert_dialog_list);

            LinearLayout itemsContainer = (LinearLayout) dialog.findViewById(R.id.netease_mpay__alert_list);
            for (int i = 0; i < items.length; i++) {
                // The index is copied into a final local so each row's click reports its own
                // position.
                final int index = i;
                View itemView = LayoutInflater.from(proxyActivity).inflate(R.layout.netease_mpay__login_alert_dialog_list_item, null, false);
                ((TextView) itemView.findViewById(R.id.netease_mpay__alert_list_item_text)).setText(items[index]);
                itemView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // The listener gets the dialog and the zero-based item index before any
                        // auto-dismiss.
                        listener.onClick(dialog, index);
                        if (autoDismiss) {
                            dialog.dismiss();
                        }
                    }
                });
                itemsContainer.addView(itemView);
            }

            Button cancelButton = (Button) dialog.findViewById(R.id.netease_mpay__alert_cancel);
            // Cancel only dismisses, and only when autoDismiss is set. It never calls the
            // listener, so the caller hears nothing when the user backs out.
            cancelButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (autoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // Each failure path logs and then reports onClick(null, 0), as for empty input.
            Logger2.logException(e);
            if (null != listener) {
                listener.onClick(null, 0);
            }
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
            if (null != listener) {
                listener.onClick(null, 0);
            }
        } catch (Exception e) {
            Logger2.logException(e);
            if (null != listener) {
                listener.onClick(null, 0);
            }
        }
    }

    public void showSimpleDialogWhenForeground(final String message, final String confirmText) {
        // Single button, no listener, cancelable; the dialog waits until the context activity is
        // in front.
        showDialogWhenForeground(message, confirmText, null, null, null, true);
    }

    public void showOptionalDialog(final String message, final String confirmText, final DialogInterface.OnClickListener confirmListener) {
        // An empty message skips the dialog and calls confirmListener directly, as though the user
        // confirmed. Otherwise the alert ignores the back key, because stat is false.
        if (TextUtils.isEmpty(message)) {
            if (null != confirmListener) {
                confirmListener.onClick(null, Dialog.BUTTON_POSITIVE);
            }
        } else {
            showAlertDialog(message, confirmText, confirmListener, null, null, false);
        }
    }

    public void showDialogWhenForeground(final String message, final String positiveText, final DialogInterface.OnClickListener positiveListener,
                                         final String negativeText,final DialogInterface.OnClickListener negativeListener, final boolean stat) {
        // Shows at once when the context is not an Activity or is the activity ActivityTracker
        // reports as current; otherwise the dialog waits for that activity's next resume.
        if (!(context instanceof Activity)
                || ActivityTracker.getInstance().getCurrentActivity() == context) {
            Logger2.log("Alerters: showDialog direct");
            showAlertDialogWithCancel(message, positiveText, positiveListener, negativeText, negativeListener, stat, null);
        } else {
            final Activity targetActivity = (Activity) context;
            Logger2.log("Alerters: showDialog wait for foreground");
            ActivityTracker.getInstance().setResumeCallback(targetActivity, new ActivityTracker.ResumeCallback() {
                @Override
                public void onResume() {
                    Logger2.log("Alerters: to foreground, showDialog");
                    // The callback removes itself before showing, so a later resume does not show
                    // the dialog again.
                    ActivityTracker.getInstance().removeResumeCallback(targetActivity);
                    showAlertDialogWithCancel(message, positiveText, positiveListener, negativeText, negativeListener, stat, null);
                }
            });
        }
    }

    public void showNonCancelableDialog(String message, String positiveText) {
        // stat false makes this single-button alert ignore the back key.
        showAlertDialog(message, positiveText, null, null, null, false);
    }

}
