/*
 * Handles the server's mobile login check for MobileLoginActivity. A response already carrying
 * agreement opens login directly. Otherwise a ServiceRuleDialog is shown, and
 * ServiceRuleDialogCallback continues only on agreement. Errors go to the owner's
 * handleServerError.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.EnterMobileIntent;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.MobileLoginResp;

class MobileLoginCallback implements ResultCallback2<MobileLoginResp> {
    final SelfCheckViewListener listener;
    final String mobile;

    MobileLoginCallback(SelfCheckViewListener listener, String mobile) {
        this.listener = listener;
        this.mobile = mobile;
    }

    @Override
    public void onSuccess(MobileLoginResp resp) {
        if (resp.agreed) {
            openLogin(resp);
        } else {
            new ServiceRuleDialog(listener.owner.activity, new ServiceRuleDialogCallback(this,resp)).show();
        }
    }

    @Override
    public void onError(ErrorCode errorCode, String errorMessage) {
        // Errors pass to the owning activity with a null third argument.
        listener.owner.handleServerError(errorCode, errorMessage, null);
    }

    /**
     * Shared with ServiceRuleDialogCallback.onAgree; launches MobileLoginActivity with request
     * code 6 and an AccountLoginData holding preferAccount, the mobile and the response.
     */
    final void openLogin(MobileLoginResp resp) {
        ActivityLauncher.launch(listener.owner.activity, ActivityLauncher.ActivityName.MobileLoginActivity,
                new AccountLoginData(((EnterMobileIntent)listener.owner.data).getPreferAccount(), mobile, null, AccountLoginData.LoginFrom.LOGIN, resp),
                null, 6);
    }
}
