/*
 * Receives the bind page's user actions for AccountLoginActivity2 and turns them into toasts,
 * background tasks or activity launches. Mobile numbers go to AccountCheckTask with an
 * AccountCheckCallback. Email and password go to TokenLoginTask2 with a LoginResultCallback, which
 * passes success back to the activity's handleResult. Tab switches start a login of the chosen
 * type through MpayManager. It reads the activity's state data, serverConfig and accountView,
 * which the activity sets in onCreate.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.MpayManager;
import com.netease.mpay.R;
import com.netease.mpay.intent.LoginStateData;
import com.netease.mpay.login2.AccountCheckTask;
import com.netease.mpay.login2.TokenLoginTask2;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.view.login.BindPage;
import com.netease.mpay.view.login3.UrsLoginPage;
import com.netease.mpay.view.widget.MobileInputController;
import com.netease.mpay.widget.NetUtils;

class AccountLoginListener implements BindPage.BindCallback {

    final AccountLoginActivity2 loginActivity;

    AccountLoginListener(AccountLoginActivity2 loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public String getTag(int tab) {
        // A tab's label is the text of the entrance that serverConfig finds for that tab id.
        return loginActivity.serverConfig.findEntrance(tab).getText(loginActivity.activity);
    }

    @Override
    public void onSkip() {
        // Opens registration with request code 8.
        ActivityLauncher.start(loginActivity.activity, ActivityLauncher.ActivityName.RegistrationActivity,
                ((LoginStateData) loginActivity.data).getLaunchData(), null, Integer.valueOf(8));
    }

    @Override
    public void onAccountClick(View view, TextView accountView, EntranceConfig config) {
        config.showEntrance(loginActivity.activity, ((LoginStateData) loginActivity.data).getGameId(), view, accountView);
    }

    @Override
    public void onMobileSubmit(String message) {
        // An invalid number stops here with a toast. A valid one starts the check task with the
        // game id, uid, the number and true.
        if (MobileInputController.isInvalidMobile(message)) {
            loginActivity.toast(PluginHelper.getText(loginActivity.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            new AccountCheckTask(loginActivity.activity, ((LoginStateData) loginActivity.data).getGameId(),
                    ((LoginStateData) loginActivity.data).getUid(), message, true,
                    new AccountCheckCallback(this,message)).execute();
        }
    }

    @Override
    public void onSubmit(String message, String password, UrsLoginPage.LoginCallback callback) {
        // Checks run in order: empty account, not an email, empty password. The first failure
        // shows its toast, and only input that passes all three starts the token login, so only
        // email accounts are accepted here.
        if (TextUtils.isEmpty(message)) {
            loginActivity.toast(PluginHelper.getText(loginActivity.activity, R.string.netease_mpay__login_err_no_input_account));
        } else if (!PhoneUtils.isEmail(message)) {
            // The format error text comes from a template filled for argument 1.
            loginActivity.toast(PhoneUtils.getResponseText(loginActivity.activity, ((LoginStateData) loginActivity.data).getGameId(), R.string.netease_mpay__login_err_format_template, 1));
        } else if (TextUtils.isEmpty(password)) {
            loginActivity.toast(PluginHelper.getText(loginActivity.activity, R.string.netease_mpay__login_input_login_password));
        } else {
            new TokenLoginTask2(loginActivity.activity, ((LoginStateData) loginActivity.data).getGameId(),
                    ((LoginStateData) loginActivity.data).getUid(),
                    ((LoginStateData) loginActivity.data).createAuthParam(),
                    message, password, new LoginResultCallback(this, callback)).execute();
        }
    }

    @Override
    public void onCancel() {
        loginActivity.openAppealPage(1);
    }

    @Override
    public void showTab(int tab) {
        // When offline, a network error toast is shown instead. When online, a login of the chosen
        // tab type starts with request code 10.
        if (NetUtils.isConnected(loginActivity.activity)) {
            MpayManager.getInstance().loginByType(loginActivity.activity, ((LoginStateData) loginActivity.data).getLaunchData(), tab, Integer.valueOf(10));
        } else {
            loginActivity.toast(PluginHelper.getText(loginActivity.activity, R.string.netease_mpay__network_err_server_read));
        }
    }

    @Override
    public void onClose() {
        loginActivity.cancelLogin();
    }

    @Override
    public void showMessage(String message) {
        loginActivity.toast(message);
    }

    /**
     * Always reports that no account is present.
     */
    @Override
    public boolean hasAccount() {
        return false;
    }

    @Override
    public void onBack() {
        // Back returns the page to its default view instead of leaving the activity.
        loginActivity.accountView.showDefault();
    }

    @Override
    public void onDone() {
    }
}
