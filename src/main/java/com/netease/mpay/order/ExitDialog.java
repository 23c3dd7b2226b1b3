/*
 * Decides whether to ask the user before leaving the payment screen and, if so, shows a two-button
 * dialog. shouldShowDialog reads a per-user count from the store and compares it with
 * confirmPayExitLimit, raising and saving the count each time it allows the dialog. When the
 * dialog is not allowed, show calls onConfirm at once. Otherwise the positive button leads to
 * onContinue and the negative one to onConfirm, and each click is tracked.
 */
package com.netease.mpay.order;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.DailyCounter;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;

public class ExitDialog {

    /**
     * Page tag for tracking; continueTag and confirmTag name the two button clicks under it.
     */
    private final String closeAlertTag = "close_checkstand_alert";
    private final String continueTag = "continue";
    private final String confirmTag = "confirm";

    public interface ExitCallback {
        void onContinue();
        void onConfirm();
    }

    private final Activity activity;
    private final PayConfigLoader session;
    private final LoginAccount order;

    private final String message;
    /**
     * Computed once in the constructor; it decides which stub show inflates.
     */
    private final boolean hasMessage;

    private final ExitCallback callback;

    public ExitDialog(Activity activity, String message, PayConfigLoader session, LoginAccount order, ExitCallback callback) {
        this.activity = activity;
        this.message = message;
        this.hasMessage = !TextUtils.isEmpty(message);
        this.session = session;
        this.order = order;
        this.callback = callback;
    }

    private boolean shouldShowDialog() {
        // The store comes from session and the counter key from order.userId, so without either
        // the dialog is skipped.
        if (session == null || order == null) {
            return false;
        }

        AccountConfig ac = session.getStore().getAccountConfig();
        // A limit of zero or less turns the dialog off entirely.
        if (ac.confirmPayExitLimit <= 0) {
            return false;
        }

        DailyCounter dc = session.getStore().getDailyCounter();
        int count = dc.getCount(order.userId);
        Logger2.log("ConfirmPayExitTask shouldShowDialog " + ac.confirmPayExitLimit + " " + count);
        // Example: with a limit of 2, counts 0 and 1 allow the dialog and are saved as 1 and 2; at
        // count 2 the dialog is skipped. The count is raised before show builds anything.
        if (count < ac.confirmPayExitLimit) {
            dc.incrementCount(order.userId);
            this.session.getStore().saveDailyCounter(dc);
            return true;
        } else {
            return false;
        }
    }

    public void show() {
        if (!shouldShowDialog()) {
            // Skipping the dialog counts as confirming the exit, so the caller proceeds as if the
            // negative button had been pressed.
            callback.onConfirm();
            return;
        }

        final Dialog dialog = SdkAvailability.createAlertDialog(activity, true);
        // Not cancelable, so the back key does not close it; only the two buttons end it.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.netease_mpay__confirm_pay_exit_dialog);

        if (hasMessage) {
            // With a message, this stub shows the tip as a title with the message below it.
            // Without one, the first stub shows the tip as the message itself.
            ViewStub stub = (ViewStub) dialog.findViewById(R.id.netease_mpay__alert_content2);
            View inflated = stub.inflate();
            ((TextView) inflated.findViewById(R.id.netease_mpay__alert_message_title)).setText(R.string.netease_mpay__pay_confirm_exit_tip);
            ((TextView) inflated.findViewById(R.id.netease_mpay__alert_message)).setText(message);

        } else {
            ViewStub stub = (ViewStub) dialog.findViewById(R.id.netease_mpay__alert_content1);
            View inflated = stub.inflate();
            ((TextView) inflated.findViewById(R.id.netease_mpay__alert_message)).setText(R.string.netease_mpay__pay_confirm_exit_tip);
        }

        MCountTracker.getInstance().trackPageSwitch(activity, closeAlertTag);

        Button btn = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        btn.setText(R.string.netease_mpay__continue_pay2);
        btn.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View p) {
                // Dismisses only if the dialog is still showing; the tracking and the callback run
                // either way.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                MCountTracker.getInstance().trackButtonClick(activity, closeAlertTag, continueTag);
                callback.onContinue();
            }
        }.withClickAction());

        btn = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);
        btn.setText(R.string.netease_mpay__confirm_exit);
        btn.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View p) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                MCountTracker.getInstance().trackButtonClick(activity, closeAlertTag, confirmTag);
                callback.onConfirm();
            }
        }.withClickAction());

        dialog.show();

    }

}
