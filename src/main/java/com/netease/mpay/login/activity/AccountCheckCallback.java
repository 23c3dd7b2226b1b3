/*
 * Handles the server's answer to an account check for a mobile number. On success, if the user has
 * already agreed to the service rules, it opens the mobile login screen directly. Otherwise it
 * first shows a service rule dialog, and agreeing there leads to the same screen. On error it only
 * shows the message as a toast.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.LoginStateData;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.AccountCheckResult;

class AccountCheckCallback implements ResultCallback2<AccountCheckResult> {

    final AccountLoginListener loginListener;
    final String phone;

    AccountCheckCallback(AccountLoginListener loginListener,String phone) {
        this.loginListener = loginListener;
        this.phone = phone;
    }

    /**
     * Starts the mobile login activity with request code 9, passing the launch data, the checked
     * phone and the check result. ServiceRuleCallback also calls this after the user agrees.
     */
    void navigateToMobileLogin(AccountCheckResult ruleResult) {
        ActivityLauncher.start(loginListener.loginActivity.activity,
                ActivityLauncher.ActivityName.MobileLoginActivity,
                new AccountLoginData(((LoginStateData)loginListener.loginActivity.data).getLaunchData(),
                        phone, null, AccountLoginData.LoginFrom.LOGIN, ruleResult), null,Integer.valueOf(9));
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
        loginListener.loginActivity.toast(message);
    }

    @Override
    public void onSuccess(AccountCheckResult ruleResult) {
        if (ruleResult.agreed) {
            navigateToMobileLogin(ruleResult);
        } else {
            new ServiceRuleDialog(loginListener.loginActivity.activity, new ServiceRuleCallback(this, ruleResult)).show();
        }
    }
}
