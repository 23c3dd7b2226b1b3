/*
 * Finishes a verification login. A success dismisses the captcha dialog, if there is one, and ends
 * the screen with a result built from the token and response. A failure shows the message and
 * resets the dialog's pages.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;

class VerifySubmitCallback implements BaseLoginTask.LoginCallback {

    final DialogVerifyCallback dialogVerify;
    final Dialog dialog;

    VerifySubmitCallback(DialogVerifyCallback dialogVerify, Dialog dialog) {
        this.dialogVerify = dialogVerify;
        this.dialog = dialog;
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
        // A retryable error leaves the captcha dialog open for another attempt, while the pages
        // are reset in either case.
        if (dialog != null && !errorCode.isRetryable()) {
            dialog.dismiss();
        }
        dialogVerify.accountCheck.viewCallback.delegate.toast(message);
        dialogVerify.accountCheck.viewCallback.delegate.loginDialog.resetPages();
    }

    @Override
    public void onSuccess(String token, LoginResp resp) {
        if (dialog != null) {
            dialog.dismiss();
        }

        dialogVerify.accountCheck.viewCallback.delegate.finishWithResult(new LoginResult2(token, resp));
    }
}
