/*
 * Re-verifies an account password with the server and, on success, writes the returned token into
 * the locally saved account. showPasswordDialog is the UI entry point: it shows a PasswordDialog
 * and rejects empty input in place. Any other input starts a task in mode 1, whose callback either
 * dismisses the dialog and passes the new token to the PasswordCallback, or shows the server
 * message in the dialog so the user can try again. A cancel from the dialog is only forwarded to
 * onCancel.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.PasswordVerifyRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.widget.dialog.PasswordDialog;

public class PasswordVerifyTask extends AsyncTask2<TokenResp> {
    /**
     * Receives the outcome of showPasswordDialog: onVerified with the token from a successful
     * response, or onCancel when the dialog reports a cancel.
     */
    public interface PasswordCallback {
        void onVerified(String token);

        void onCancel();
    }

    private String account;
    private String deviceId;
    private String password;
    /**
     * Passed unchanged into PasswordVerifyRequest; showPasswordDialog always uses 1.
     */
    int verifyMode;

    public PasswordVerifyTask(Activity activity, String appId, String appKey, String account, String deviceId, String password, int verifyMode,
                              ResultCallback2<TokenResp> callback) {
        super(activity, appId, appKey, callback);
        this.account = account;
        this.deviceId = deviceId;
        this.password = password;
        this.verifyMode = verifyMode;

        super.setup();
    }

    public static void showPasswordDialog(final Activity activity, final String appId, final String appKey, String title, final String account, final String deviceId, final PasswordCallback callback) {
        final PasswordDialog dialog = new PasswordDialog(activity);
        // The dialog gets the password policy from the locally stored common config, along with
        // the title.
        dialog.show(title, new CommonConfigStore(activity).getCommonConfig().passwordPolicy, new PasswordDialog.InputListener() {
            @Override
            public void onSubmit(final String password) {
                // An empty submission never reaches the server; the dialog stays open and shows a
                // prompt.
                if (TextUtils.isEmpty(password)) {
                    dialog.showError(R.string.netease_mpay__input_password_to_verify_urs);
                } else {
                    new PasswordVerifyTask(activity, appId, appKey, account, deviceId, password, 1, new ResultCallback2<TokenResp>() {
                        public void onSuccess(TokenResp result) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // A null result still dismisses the dialog but fires no callback, so
                            // onVerified is only called with a token taken from a response.
                            if (result != null) {
                                callback.onVerified(result.token);
                            }
                        }

                        public void onError(ErrorCode errorCode, String message) {
                            // Errors keep the dialog open and show the server message; each new
                            // submit starts a new task.
                            showError(message);
                        }
                    }).start();
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            private void showError(String message) {
                dialog.showError(message);
            }
        });
    }

    protected TokenResp doRequest(TaskContext context) throws ServerException {
        TokenResp tokenResp = new ApiClient<TokenResp>(activity, appId, appKey)
                .send(new PasswordVerifyRequest(context.getSession().token, deviceId, password, verifyMode));

        // The stored record is looked up by the account given to the constructor, not by the
        // session.
        LoginAccount currentAccount = context.store.getLocalStore().getAccount(account);
        if (tokenResp != null && !TextUtils.isEmpty(tokenResp.token)) {
            // The account and token fields are both overwritten with the new token.
            currentAccount.account = tokenResp.token;
            currentAccount.token = tokenResp.token;
            LoginAccount saved = context.getCurrentAccount();
            // The third argument is true only when the context's current account has the same
            // userId as the updated record. For example, "u1" and "u1" give true, while a null
            // current account gives false.
            context.store.getLocalStore().saveAccount(currentAccount, appKey, saved != null && TextUtils.equals(saved.userId, currentAccount.userId));
        }
        return tokenResp;
    }

    @Override
    protected TokenResp doInBackground(TaskContext context) throws ServerException {
        return doRequest(context);
    }
}
