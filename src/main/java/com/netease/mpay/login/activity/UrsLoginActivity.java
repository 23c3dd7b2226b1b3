/*
 * Builds the account-and-password view in onCreate and routes its events through viewListener. A
 * login attempt is validated locally, then TokenLoginTask2 exchanges the account and password for
 * a token. Success traces and passes the token and response to sendServerRequest; failure traces,
 * toasts and completes the page's callback. Register, forgot password, back and close go to the
 * registration launch, the appeal page, goBack and cancelLogin.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginData;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.TokenLoginTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.view.login.UrsLoginView;
import com.netease.mpay.view.login3.UrsLoginPage;
import com.netease.mpay.widget.LoginTraceLog;

/**
 * Login page of the e-mail account way (login type 1): account and password. data must be
 * LoginData; its preferAccount fills the account field and its reason is shown once.
 */
public class UrsLoginActivity extends BaseLoginActivity {
    /**
     * Created with the instance and reads data only when called; every cast to LoginData depends
     * on parseIntent having returned LoginData.
     */
    private final UrsLoginView.UrsLoginListener viewListener = new UrsLoginView.UrsLoginListener() {
        @Override
        public void onLogin(String account, String password, final UrsLoginPage.LoginCallback callback) {
            // The checks run in order: empty account, then not an email, then empty password.
            if (TextUtils.isEmpty(account)) {
                // Each failed check only toasts; callback.onComplete is called only after a failed
                // login request, never on these paths.
                toast(PluginHelper.getText(activity, R.string.netease_mpay__login_err_no_input_account));
            } else if (!PhoneUtils.isEmail(account)) {
                // The template is filled through PhoneUtils with this game's id and the value 1,
                // the same number used for the entrance text and the appeal page.
                toast(PhoneUtils.getResponseText(activity, ((LoginData) data).getGameId(), R.string.netease_mpay__login_err_format_template, 1));
            } else if (TextUtils.isEmpty(password)) {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__login_input_login_password));
            } else {
                // The start trace is written only once validation passes, so rejected input never
                // reaches the login trace.
                LoginTraceLog.traceLoginStart();
                new TokenLoginTask2(activity, ((LoginData) data).getGameId(), ((LoginData) data).getUserType(),
                        ((LoginData) data).createAuthParam(), account, password, new BaseLoginTask.LoginCallback() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
                        toast(message);
                        callback.onComplete();
                    }

                    @Override
                    public void onSuccess(String token, LoginResp loginResp) {
                        LoginTraceLog.traceLoginSpecTypeDone(0, 0);
                        // On success the page's callback is not completed here; the flow continues
                        // through sendServerRequest.
                        sendServerRequest(token, loginResp);
                    }
                }).execute();
            }
        }

        @Override
        public void onRegister() {
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.RegistrationActivity,
                    ((LoginData) data).withoutCallback(), null, Integer.valueOf(8));
        }

        @Override
        public void onForgotPassword() {
            openAppealPage(1);
        }

        @Override
        public void onBack() {
            goBack();
        }

        @Override
        public void onClose() {
            cancelLogin();
        }

        @Override
        public void showMessage(String message) {
            toast(message);
        }
    };

    public UrsLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return new LoginData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String gameId = ((LoginData) data).getGameId();
        AccountConfig config = new PayConfigLoader(activity, gameId).getConfigStore().getAccountConfig();
        // The first argument is true, and the title text is the entrance 1 text from the game's
        // account-type table.
        UrsLoginView.UrsLoginInfo info = new UrsLoginView.UrsLoginInfo(true,
                AccountTypeChecker.load(activity, gameId).findEntrance(1).getText(activity));
        // Both values are set even when null or empty; they are passed as they stand.
        info.setAccount(((LoginData) data).preferAccount);
        info.setMessage(((LoginData) data).reason);
        new UrsLoginView(activity, info, viewListener, createAgreementPanel(config)).show();
    }
}
