/*
 * Carries the outcome of the account-and-password login that LoginViewListener.showConfirm starts.
 * An error is toasted and the page's callback is told the attempt completed. Success is wrapped in
 * a LoginResult2 and dispatched directly through handleIntentResult.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.view.login3.UrsLoginPage;

class AccountLoginResultCallback implements BaseLoginTask.LoginCallback {

    final LoginViewListener parent;
    final UrsLoginPage.LoginCallback callback;

    AccountLoginResultCallback(LoginViewListener parent, UrsLoginPage.LoginCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String errorDesc) {
        parent.owner.toast(errorDesc);
        callback.onComplete();
    }

    @Override
    public void onSuccess(String responeRaw, LoginResp resp) {
        // The success path does not call callback.onComplete.
        parent.owner.handleIntentResult(new LoginResult2(responeRaw, resp));
    }
}
