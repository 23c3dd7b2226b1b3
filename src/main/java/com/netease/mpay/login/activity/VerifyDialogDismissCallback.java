/*
 * Once the captcha dialog has been created, submits the verification with no code and with that
 * dialog, so that VerifySubmitCallback can dismiss it when the attempt ends.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

class VerifyDialogDismissCallback implements SmsCaptchaActivityHelper.SmsDialogCallback {

    final VerifyResultCallback verifyResult;

    VerifyDialogDismissCallback(VerifyResultCallback verifyResult) {
        this.verifyResult = verifyResult;
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        verifyResult.dialogVerify.submitCode(null, dialog);
    }
}
