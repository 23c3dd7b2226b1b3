/*
 * Drives SMS verification for an account flagged by the server account check. Selecting the option
 * sends a code through SendVerifyCodeTask, and VerifyResultCallback turns the send result into
 * countdown updates. Typing a code, or a captcha dialog being created, submits it through
 * VerifyLoginTask. The game id, user type and extra parameters come from the delegate's
 * OnePassActionData, reached through accountCheck, and the account string is fixed when the object
 * is built.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;

import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.task.SendVerifyCodeTask;
import com.netease.mpay.task.VerifyLoginTask;
import com.netease.mpay.view.login2.LoginPageCallback;
import com.netease.mpay.view.login3.MobileSmsLogin;

class DialogVerifyCallback implements LoginPageCallback {

    final LayoutAccountCheckCallback accountCheck;
    final String account;

    DialogVerifyCallback(LayoutAccountCheckCallback accountCheck, String account) {
        this.accountCheck = accountCheck;
        this.account = account;
    }

    /**
     * The dialog is null when this is called from onInput, so VerifySubmitCallback has nothing to
     * dismiss; the code is null when the captcha path calls it.
     */
    final void submitCode(String code, Dialog dialog) {
        new VerifyLoginTask(accountCheck.viewCallback.delegate.activity, ((OnePassActionData) accountCheck.viewCallback.delegate.data).getGameId(),
                ((OnePassActionData) accountCheck.viewCallback.delegate.data).getUserType(), ((OnePassActionData) accountCheck.viewCallback.delegate.data).getExtraParams(), account, code,
                new VerifySubmitCallback(this, dialog))
                .execute();
    }

    @Override
    public void onSelected(MobileSmsLogin.CountdownListener countdown) {
        new SendVerifyCodeTask(accountCheck.viewCallback.delegate.activity, ((OnePassActionData) accountCheck.viewCallback.delegate.data).getGameId(),
                ((OnePassActionData) accountCheck.viewCallback.delegate.data).getUserType(), account,
                new VerifyResultCallback(this, countdown)).execute();
    }

    @Override
    public void onInput(String code) {
        submitCode(code, null);
    }
}
