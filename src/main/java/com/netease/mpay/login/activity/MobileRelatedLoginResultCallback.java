/*
 * Receives the outcome of the one-pass login that LoginViewListener.showTip starts. An error
 * toasts and steps the layout back. A one-click result opens MobileRelatedLoginActivity with the
 * related accounts. A full login passes the token and response to the activity's
 * sendServerRequest.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.login2.OnePassLoginTask;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.server.response.OneClickLoginResult;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.EmailLoginData;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.login2.base.ResultCallback2;

class MobileRelatedLoginResultCallback implements OnePassLoginTask.OnePassCallback {

    final LoginViewListener parent;

    MobileRelatedLoginResultCallback(LoginViewListener parent) {
        this.parent = parent;
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String errorDesc) {
        parent.owner.toast(errorDesc);
        parent.owner.loginView.onBack();
    }

    @Override
    public void onOneClickResult(OneClickLoginResult oneClickResult) {
        // Builds a MobileLoginResponse for the returned mobile with both flags true, then wraps it
        // with the ticket, guide text and related accounts; the page opens with request code 1.
        MobileLoginResponse mobileResponse = new MobileLoginResponse(oneClickResult.mobile, true, true);
        ActivityLauncher.launch(parent.owner.activity,
                ActivityLauncher.ActivityName.MobileRelatedLoginActivity,
                new EmailLoginData(new AccountLoginData(((OnePassActionData) parent.owner.data).buildCommonData(), oneClickResult.mobile,
                        null, AccountLoginData.LoginFrom.LOGIN, mobileResponse), oneClickResult.ticket, oneClickResult.guideText,
                        oneClickResult.relatedAccounts), null, 1);
    }

    @Override
    public void onSuccess(String token, LoginResp resp) {
        parent.owner.sendServerRequest(token, resp);
    }
}
