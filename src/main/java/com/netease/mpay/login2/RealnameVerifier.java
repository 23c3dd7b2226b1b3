/*
 * Drives the real-name step shown after a login whose answer asks for it. show resolves the userId
 * and account from the answer, or else from stored accounts, then either shows a dialog with the
 * answer's tip or starts the submit task at once. The listener hears onConfirm only after the
 * submit reports a set status, and onCancel only from the dialog's cancel button. The dialog field
 * is shared by both paths so that either can dismiss it.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.MpayApi;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SetRealnameCallback;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.Alerter2;

public class RealnameVerifier {
    private Activity activity;
    private String userName;
    private String sessionId;
    private PayConfigLoader accountStore;
    private Dialog dialog;
    private RealnameListener listener;
    private LoginResp response;

    public RealnameVerifier(Activity activity, String userName, String sessionId, LoginResp response, RealnameListener listener) {
        this.activity = activity;
        this.userName = userName;
        this.sessionId = sessionId;
        this.listener = listener;
        this.response = response;
        accountStore = new PayConfigLoader(activity, userName);
    }

    private void startRealnameSet(String userId, String account) {
        new RealnameSubmitTask(activity, userName, sessionId, new RealnameTask2(userId, account, 1, null,
                new SetRealnameCallback() {
                    @Override
                    public void onFinish(int status) {
                        // Other statuses do nothing: the dialog stays open and no listener method
                        // is called.
                        if (MpayApi.RealnameStatus.isSet(status)) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            listener.onConfirm();
                        }
                    }
                })).execute();
    }

    public void show() {
        String userId = response.userId;
        String account = response.accountId;
        LoginAccount loginAccount = null;
        // An empty userId falls back to the session's last account, whose record is reused for the
        // account lookup below instead of searching again.
        if (TextUtils.isEmpty(userId)) {
            loginAccount = accountStore.getAccountStore().getLastAccount(sessionId);
            if (null != loginAccount) {
                userId = loginAccount.userId;
            } else {
                userId = null;
            }
        }
        // The account name is looked up only when the answer lacks one and a userId is known;
        // either value may end up null.
        if (TextUtils.isEmpty(account) && !TextUtils.isEmpty(userId)) {
            if (null == loginAccount) {
                loginAccount = accountStore.getAccountStore().findByUserId(userId);
            }
            if (loginAccount != null) {
                account = loginAccount.account;
            } else {
                account = null;
            }
        }

        // Without a tip no dialog is shown, so on a set status there is nothing to dismiss and
        // only onConfirm runs.
        if (!TextUtils.isEmpty(response.realnameTip)) {
            final String finalUserId = userId;
            final String finalAccount = account;
            dialog = new Alerter2(activity, false).showAlertDialog(response.realnameTip,
                    PluginHelper.getText(activity, R.string.netease_mpay__register_realname),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startRealnameSet(finalUserId, finalAccount);
                        }
                    },
                    PluginHelper.getText(activity, R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel acts only while the dialog is showing. If the stored record
                            // is not real-name set and has extFlagTwo, it is detached from this
                            // session before the dialog closes and onCancel runs.
                            if (dialog != null && dialog.isShowing()) {
                                LoginAccount account = accountStore.getAccountStore().findByUserId(finalUserId);
                                if (null != account && !account.realnameSet && account.extFlagTwo) {
                                    accountStore.getAccountStore().detachSession(account.userId, sessionId);
                                }
                                dialog.dismiss();
                                dialog = null;
                                listener.onCancel();
                            }
                        }
                    }, false);
        } else {
            startRealnameSet(userId, account);
        }
    }

    public interface RealnameListener {
        public void onConfirm();
        public void onCancel();
    }
}
