/*
 * Receives the mobile check result for the number held in mobile and branches on agreementAccepted
 * and the dialog's privacy checkbox. It launches MobileLoginActivity directly, after runIfAgreed,
 * after LayoutServiceRuleCallback's agree, or after the privacy check. startMobileLogin is
 * package-visible so that the service-rule callback can reuse it.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.widget.LoginTraceLog;

/**
 * Handles the mobile check. It launches mobile login only after both the agreement and the privacy
 * checkbox are satisfied.
 */
class LayoutMobileLoginCallback implements ResultCallback2<MobileCheckResult> {

    final LoginViewCallback viewCallback;
    final String mobile;

    LayoutMobileLoginCallback(LoginViewCallback viewCallback, String mobile) {
        this.viewCallback = viewCallback;
        this.mobile = mobile;
    }

    private void showServiceRuleDialog(MobileCheckResult result) {

        new ServiceRuleDialog(viewCallback.delegate.activity, new LayoutServiceRuleCallback(this, result)).show();
    }

    final void startMobileLogin(MobileCheckResult result) {

        // The whole check result is passed inside AccountLoginData along with the number; request
        // code 6 is the same one the second mobile flow launches with.
        ActivityLauncher.launch(viewCallback.delegate.activity, ActivityLauncher.ActivityName.MobileLoginActivity,
                new AccountLoginData(((OnePassActionData) viewCallback.delegate.data).buildCommonData(), mobile, null, AccountLoginData.LoginFrom.LOGIN, result), null, Integer.valueOf(6));

    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
        // A failed check only toasts the message; unlike the missing-dialog case below, no login
        // trace is written.
        viewCallback.delegate.toast(message);
    }

    @Override
    public void onSuccess(MobileCheckResult result) {
        // The dialog is already gone, so the attempt is traced as a failure and nothing is
        // launched.
        if (viewCallback.delegate.loginDialog == null) {
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
            return;
        }
        // When agreed, only the privacy checkbox stands between the check and the launch; when
        // not, a checked box goes straight to the service-rule dialog.
        if (result.agreementAccepted) {
            if (viewCallback.delegate.loginDialog.isPrivacyChecked()) {
                startMobileLogin(result);
            } else {
                viewCallback.delegate.loginDialog.runIfAgreed(() -> startMobileLogin(result));
            }
        } else {
            if (viewCallback.delegate.loginDialog.isPrivacyChecked()) {
                showServiceRuleDialog(result);
            } else {
                // Privacy not checked and agreement not accepted: the privacy check runs first,
                // and its callback skips the service-rule dialog.
                viewCallback.delegate.loginDialog.checkPrivacyThen(() -> startMobileLogin(result), false, true, null);
            }
        }
    }
}
