/*
 * Handles the server's mobile-check result for Mobile2LoginActivity. A response that already
 * carries agreement opens the login screen at once. Otherwise a ServiceRuleDialog is shown, and
 * login opens only when Mobile2ServiceRuleCallback receives an agreement. Errors go to the owning
 * activity's handleServerError.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.EnterMobileIntent;
import com.netease.mpay.intent.RegisterLoginData;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.MobileCheckResp;

class Mobile2LoginCallback implements ResultCallback2<MobileCheckResp> {

    final String mobile;
    final MobileInputListener inputListener;

    Mobile2LoginCallback(MobileInputListener listener, String mobile) {
        inputListener = listener;
        this.mobile = mobile;
    }

    @Override
    public void onError(ErrorCode errorCode, String errorMessage) {
        // No third argument is passed to the owner's error handler, only the code and message.
        inputListener.owner.handleServerError(errorCode, errorMessage, null);
    }

    @Override
    public void onSuccess(MobileCheckResp resp) {
        if (resp.agreed) {
            openLogin(resp);
        } else {
            new ServiceRuleDialog(inputListener.owner.activity, new Mobile2ServiceRuleCallback(this, resp)).show();
        }
    }

    /**
     * Shared by the direct path and by Mobile2ServiceRuleCallback.onAgree. It launches
     * Mobile2LoginActivity with request code 6 and a RegisterLoginData that carries preferAccount,
     * the entered mobile and the check response.
     */
    final void openLogin(MobileCheckResp resp) {
        ActivityLauncher.launch(inputListener.owner.activity,
                ActivityLauncher.ActivityName.Mobile2LoginActivity,
                new  RegisterLoginData(((EnterMobileIntent)inputListener.owner.data).getPreferAccount(), mobile, null,
                        AccountLoginData.LoginFrom.LOGIN, resp),
                null,
                6);
    }
}
