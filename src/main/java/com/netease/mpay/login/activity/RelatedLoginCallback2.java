/*
 * Handles one-pass login outcomes for MobileLoginActivity. An error toasts the message and resets
 * the page to its default view. A result listing related accounts opens
 * MobileRelatedLoginActivity. A completed login is passed on to the owner's sendServerRequest.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.EmailLoginData;
import com.netease.mpay.intent.EnterMobileIntent;
import com.netease.mpay.login2.OnePassLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.MobileLoginResp;
import com.netease.mpay.server.response.OneClickLoginResult;

class RelatedLoginCallback2 implements OnePassLoginTask.OnePassCallback {

    final SelfCheckViewListener listener;

    RelatedLoginCallback2(SelfCheckViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(ResultCallback2.ErrorCode code, String message) {
        listener.owner.toast(message);
        // Resetting the page relies on mobileView having been created by the prefetch result.
        listener.owner.mobileView.showDefault();
    }

    @Override
    public void onOneClickResult(OneClickLoginResult loginResult) {
        // The response carries the result's agreement flag plus two fixed true values for the
        // related-login screen.
        MobileLoginResp loginResp = new MobileLoginResp(loginResult.agreed,true,true);
        // EmailLoginData wraps the account data with the ticket, guide text and related account
        // list; the screen opens with request code 1.
        ActivityLauncher.launch(listener.owner.activity, ActivityLauncher.ActivityName.MobileRelatedLoginActivity,
                new EmailLoginData(new AccountLoginData(((EnterMobileIntent)listener.owner.data).getPreferAccount(), loginResult.mobile, null,
                        AccountLoginData.LoginFrom.LOGIN, loginResp), loginResult.ticket, loginResult.guideText, loginResult.relatedAccounts),
                null, 1);
    }

    @Override
    public void onSuccess(String mpayUid, LoginResp loginResp) {
        // The uid and login response go straight to the owning activity to finish login.
        listener.owner.sendServerRequest(mpayUid, loginResp);
    }
}
