/*
 * Maps each outcome of a server login onto the screen owned by viewCallback's delegate. A coded
 * error toasts its message, and the plain-string error opens a ServiceRuleDialog whose listener
 * wraps this object. A verification requirement passes the tip and a DialogVerifyCallback to the
 * login dialog, and success finishes with a LoginResult2.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.login2.ServerLoginTask;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.login2.base.ResultCallback2;

/**
 * Server login callback. Agreement and verification requirements open their own dialogs, and
 * success finishes with the result.
 */
class LayoutAccountCheckCallback implements ServerLoginTask.ServerLoginCallback {

    final LoginViewCallback viewCallback;

    /**
     * None of the methods here read code or account; they are reachable only through this
     * instance, which the agreement and verify callbacks receive.
     */
    final int code;
    final String account;

    LayoutAccountCheckCallback(LoginViewCallback viewCallback, int code, String account) {
        this.viewCallback = viewCallback;
        this.code = code;
        this.account = account;
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage) {
        viewCallback.delegate.toast(errorMessage);
    }

    @Override
    public void onError(String error) {
        new ServiceRuleDialog(viewCallback.delegate.activity, new ServiceRuleAgreeCallback(LayoutAccountCheckCallback.this)).show();
    }

    @Override
    public void onSuccess(String token, LoginResp resp) {
        viewCallback.delegate.finishWithResult(new LoginResult2(token, resp));
    }

    @Override
    public void onErrorWithDetail(String verifyTarget, String verifyTip) {
        viewCallback.delegate.loginDialog.loginWithVerify(verifyTip, new DialogVerifyCallback(LayoutAccountCheckCallback.this, verifyTarget));
    }
}
