/*
 * Checks an account's security state and acts on the answer. The task starts in its constructor,
 * and a SecurityStateCallback built from the same arguments handles the result for the caller's
 * listener. A verified account triggers onConfirm; an unverified one opens the set-password flow
 * through MpayManager with the account's user id, mobile and account. On failure, a logout error
 * shows a login-again dialog that calls onLoginAgain. Any other error shows a retry dialog, whose
 * retry button builds a new task from the stored arguments.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.SecurityStateResponse;
import com.netease.mpay.widget.Alerter2;

public class SecurityStateTask extends BaseUserTask {

    public static interface SecurityStateListener {
        void onConfirm();

        void onLoginAgain();
    }

    public SecurityStateTask(Activity activity, MpayConfig config, String userName, String password, SecurityStateListener listener, LoginAccount info, Integer timeout) {
        super(activity, userName, password, info, new SecurityStateCallback(activity, config, userName, password, listener, info, timeout));

        super.execute();
    }

    static private class SecurityStateCallback implements ResultCallback2<SecurityStateResponse> {

        /**
         * This field and the ones below keep the task's constructor arguments, so the retry button
         * can build an identical new task.
         */
        Activity activity;

        MpayConfig config;

        String userName;

        String password;

        SecurityStateListener listener;

        LoginAccount info;

        Integer timeout;

        Alerter2 dialog;

        public SecurityStateCallback(Activity activity, MpayConfig config, String userName, String password, SecurityStateListener listener, LoginAccount info, Integer timeout) {
            this.activity = activity;
            this.userName = userName;
            this.config = config;
            this.password = password;
            this.listener = listener;
            this.info = info;
            this.timeout = timeout;

            // One dialog helper is made per callback, bound to the activity that started the task.
            this.dialog = new Alerter2(activity);
        }

        @Override
        public void onFailure(ErrorCode errorCode, String message) {

            // A logout error offers only a login-again button, which hands control back through
            // listener.onLoginAgain.
            if (ErrorCode.ERR_LOGOUT == errorCode) {
                dialog.showMessageDialogWithListener(message,
                        PluginHelper.getText(activity, R.string.netease_mpay__login_again),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onLoginAgain();
                            }
                        });
            } else {
                dialog.showAlertDialog(
                        PhoneUtils.getDisplayName(activity, userName, R.string.netease_mpay__login_mobile_get_security_state_failed_template),
                        PluginHelper.getText(activity, R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The SecurityStateTask constructor already calls execute, so the
                                // new task is started as part of its construction here.
                                new SecurityStateTask(activity, config, userName, password, listener, info, timeout)
                                        .retry();
                            }
                        },
                        PluginHelper.getText(activity, R.string.netease_mpay__retry_later),
                        new DialogInterface.OnClickListener() {
                            // Retry later only closes the dialog; the listener gets no call.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, false);
            }
        }

        @Override
        public void onSuccess(SecurityStateResponse securityStateResponse) {
            if (securityStateResponse.isVerified()) {
                listener.onConfirm();
            } else {
                // An unverified account is sent to set a password, with PREPAY as its origin. The
                // listener gets no call in this branch, and timeout is passed through unchanged.
                MpayManager.getInstance().startSetPass(activity, new LoginIntentData(
                        new AuthIntentData(
                                new IntentData.CommonData(userName, password, config),
                                null,
                                info.userId,
                                false),
                        info.userId,
                        info.mobile,
                        info.account,
                        true,
                        AccountLoginData.LoginFrom.PREPAY), null, timeout);
            }

        }
    }
}
