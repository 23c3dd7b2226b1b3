/*
 * Handles the three outcomes of a one-pass login for the login screen's delegate. Success traces
 * and sends the token and response on through sendServerRequest. An error traces, toasts and moves
 * the login dialog to the mobile channel, and a one-click result opens MobileRelatedLoginActivity
 * with the mobile, ticket, guide text and related accounts it carries.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.EmailLoginData;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.server.response.OneClickLoginResult;
import com.netease.mpay.login2.OnePassLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.widget.LoginTraceLog;

/**
 * One-pass login callback. Errors fall back to the mobile channel. A related mobile opens the
 * related-account page with request code 1.
 */
class LayoutRelatedLoginCallback2 implements OnePassLoginTask.OnePassCallback {

    final LoginViewCallback viewCallback;

    LayoutRelatedLoginCallback2(LoginViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
        // Traced as (1, 0) here and (0, 0) on success, the same pairs the other login paths use
        // for their failure and success.
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        viewCallback.delegate.toast(message);
        viewCallback.delegate.loginDialog.switchToMobileChannel();
    }

    @Override
    public void onOneClickResult(OneClickLoginResult result) {
        // Builds a MobileCheckResult from the one-click ticket, so the related-login page can
        // continue without checking the mobile again.
        MobileCheckResult extra = new MobileCheckResult(result.ticket, true, true);
        // EmailLoginData wraps the AccountLoginData, whose number is the one from the one-click
        // result, not a typed number.
        ActivityLauncher.launch(viewCallback.delegate.activity, ActivityLauncher.ActivityName.MobileRelatedLoginActivity,
                new EmailLoginData(
                        new AccountLoginData(((OnePassActionData) viewCallback.delegate.data).buildCommonData(), result.mobile, null, AccountLoginData.LoginFrom.LOGIN, extra),
                        result.ticket, result.guideText, result.relatedAccounts), null, Integer.valueOf(1));
    }

    @Override
    public void onSuccess(String token, LoginResp resp) {
        LoginTraceLog.traceLoginSpecTypeDone(0, 0);
        viewCallback.delegate.sendServerRequest(token, resp);
    }
}
