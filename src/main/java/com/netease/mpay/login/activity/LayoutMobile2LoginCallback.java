/*
 * Takes the second mobile check result and uses its agreementAccepted flag and the login dialog's
 * privacy checkbox to choose how Mobile2LoginActivity is launched. It can launch at once, after
 * runIfAgreed, after the service-rule dialog or after the privacy check. startMobile2Login and
 * openServiceRule are package-visible so that LayoutMobile2ServiceRuleCallback can call them when
 * the user agrees or taps the rule link.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.intent.RegisterLoginData;
import com.netease.mpay.server.response.Mobile2CheckResult;
import com.netease.mpay.server.response.MobileLoginInfo;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.widget.MCountTracker;

/**
 * Second mobile flow. It follows the same agreement and privacy gating as MobileLoginCallback, but
 * opens the rule URL from the check result.
 */
class LayoutMobile2LoginCallback implements ResultCallback2<Mobile2CheckResult> {

    final LoginViewCallback viewCallback;
    final String mobile;

    LayoutMobile2LoginCallback(LoginViewCallback viewCallback, String mobile) {
        this.viewCallback = viewCallback;
        this.mobile = mobile;
    }

    private void showServiceRuleDialog(Mobile2CheckResult result) {

        new ServiceRuleDialog(viewCallback.delegate.activity, new LayoutMobile2ServiceRuleCallback(this, result)).show();
    }

    /**
     * Records the page as service_rule after opening it, the same tracking key the first flow's
     * link click uses.
     */
    final void openServiceRule(Mobile2CheckResult result) {
        viewCallback.delegate.openUrl(result.serviceRuleUrl);
        MCountTracker.getInstance().trackActivityPage(viewCallback.delegate.activity, "service_rule");
    }

    final void startMobile2Login(Mobile2CheckResult result) {
        // The code page starts on the SMS code; the voice code is offered unless SMS is forced.
        MobileLoginInfo info = new MobileLoginInfo();
        info.registered = result.registered;
        info.regAgreement = result.serviceRuleUrl;
        info.vvcEnabled = !result.forceSms;
        // Uses request code 6, the same as the first mobile flow; the cast requires delegate.data
        // to be OnePassActionData, otherwise it throws ClassCastException.
        ActivityLauncher.launch(viewCallback.delegate.activity, ActivityLauncher.ActivityName.Mobile2LoginActivity,
                new RegisterLoginData(((OnePassActionData) viewCallback.delegate.data).buildCommonData(), mobile, null, AccountLoginData.LoginFrom.LOGIN, info), null, Integer.valueOf(6));
    }

    @Override
    public void onError(ResultCallback2.ErrorCode errorCode, String message) {
        viewCallback.delegate.toast(message);
    }

    @Override
    public void onSuccess(Mobile2CheckResult result) {
        // Unlike the first mobile flow, nothing is traced when the dialog is gone.
        if (viewCallback.delegate.loginDialog == null) {
            return;
        }
        // Four cases: agreed and checked launches now; agreed but unchecked defers the launch to
        // runIfAgreed; not agreed but checked shows the service-rule dialog; neither runs the
        // privacy check first.
        if (result.agreementAccepted) {
            if (viewCallback.delegate.loginDialog.isPrivacyChecked()) {
                startMobile2Login(result);
            } else {
                viewCallback.delegate.loginDialog.runIfAgreed(() -> startMobile2Login(result));
            }
        } else {
            if (viewCallback.delegate.loginDialog.isPrivacyChecked()) {
                showServiceRuleDialog(result);
            } else {
                // The last argument lets the privacy prompt open the service rule from this
                // result.
                viewCallback.delegate.loginDialog.checkPrivacyThen(() -> startMobile2Login(result), false, true,
                        () -> openServiceRule(result));
            }
        }
    }
}
