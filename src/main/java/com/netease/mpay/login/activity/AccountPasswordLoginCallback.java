/*
 * Relays the result of an account-and-password login task to the login screen. An error is traced,
 * shown as a toast and reported to the password page's callback as complete. A success is traced
 * and finishes the screen with a result built from the token and response.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.view.login3.UrsLoginPage;
import com.netease.mpay.widget.LoginTraceLog;

class AccountPasswordLoginCallback implements BaseLoginTask.LoginCallback {

    final LoginViewCallback viewCallback;
    final UrsLoginPage.LoginCallback callback;

    AccountPasswordLoginCallback(LoginViewCallback viewCallback, UrsLoginPage.LoginCallback callback) {
        this.viewCallback = viewCallback;
        this.callback = callback;
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        viewCallback.delegate.toast(message);
        // Only the error path completes the page callback, because on success the delegate
        // finishes the screen instead.
        callback.onComplete();
    }

    @Override
    public void onSuccess(String token, LoginResp resp) {
        LoginTraceLog.traceLoginSpecTypeDone(0, 0);
        viewCallback.delegate.finishWithResult(new LoginResult2(token, resp));
    }
}
