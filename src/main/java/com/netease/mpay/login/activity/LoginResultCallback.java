/*
 * Relays the result of the email and password TokenLoginTask2 that AccountLoginListener starts. A
 * success becomes a LoginResult2 handed to the activity's handleResult, which finishes the login.
 * An error is shown as a toast, and the page's callback is told that the attempt has completed.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.view.login3.UrsLoginPage;

class LoginResultCallback implements BaseLoginTask.LoginCallback {

    final AccountLoginListener loginListener;
    final UrsLoginPage.LoginCallback callback;

    LoginResultCallback(AccountLoginListener loginListener,UrsLoginPage.LoginCallback callback) {
        this.loginListener = loginListener;
        this.callback = callback;
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errCode, String message) {
        loginListener.loginActivity.toast(message);
        // The page's onComplete is called only on this error path; success leaves it to the
        // activity.
        callback.onComplete();
    }

    @Override
    public void onSuccess(String entranceDisplayName, LoginResp loginResp) {
        loginListener.loginActivity.handleResult(new LoginResult2(entranceDisplayName, loginResp));
    }
}
