/*
 * Reports the result of sending a verification code. A sent code starts the countdown and a
 * failure resets it; a captcha request opens a dialog whose creation triggers submission through
 * VerifyDialogDismissCallback. The countdown may be null, and then a send or a failure has no
 * visible effect.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.ServerException;
import com.netease.mpay.task.SendVerifyCodeTask;
import com.netease.mpay.view.login3.MobileSmsLogin;

class VerifyResultCallback implements SendVerifyCodeTask.Callback {

    final DialogVerifyCallback dialogVerify;
    final MobileSmsLogin.CountdownListener countdown;

    VerifyResultCallback(DialogVerifyCallback dialogVerify, MobileSmsLogin.CountdownListener countdown) {
        this.dialogVerify = dialogVerify;
        this.countdown = countdown;
    }

    @Override
    public void onSent() {
        if (countdown != null) {
            countdown.onCountdownStart();
        }
    }

    @Override
    public void onFailed(String errorMessage) {
        if (countdown != null) {
            countdown.onCountdownReset();
        }
    }

    @Override
    public void onCaptchaRequired(String userMessage, ServerException.ErrorDetail captcha) {
        SmsCaptchaActivityHelper.showSendCaptchaDialog(dialogVerify.accountCheck.viewCallback.delegate.activity, captcha, new VerifyDialogDismissCallback(this));
    }
}
