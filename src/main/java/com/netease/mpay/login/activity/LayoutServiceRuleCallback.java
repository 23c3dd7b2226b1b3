/*
 * Keeps the first-flow mobile callback and its check result, so that the dialog's agree button can
 * launch MobileLoginActivity with that result through startMobileLogin.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.widget.MCountTracker;

/**
 * Service-rule dialog listener for the first mobile flow. Agreeing starts mobile login.
 * Disagreeing does nothing, so the dialog just closes.
 */
class LayoutServiceRuleCallback implements ServiceRuleDialog.ServiceRuleListener {

    final LayoutMobileLoginCallback mobileCallback;
    final MobileCheckResult result;

    LayoutServiceRuleCallback(LayoutMobileLoginCallback mobileCallback, MobileCheckResult result) {
        this.mobileCallback = mobileCallback;
        this.result = result;
    }

    @Override
    public void onAgree() {
        mobileCallback.startMobileLogin(result);
    }

    @Override
    public void onRefuse() {

    }

    /**
     * Unlike the second flow, the link opens the fixed MOBILE_SERVICE_RULE link page through the
     * delegate instead of a URL from the check result, and is tracked as service_rule.
     */
    @Override
    public void onLinkClick() {
        mobileCallback.viewCallback.delegate.openLinkPage(EcardPayRequest.EcardPayType.MOBILE_SERVICE_RULE);
        MCountTracker.getInstance().trackActivityPage(mobileCallback.viewCallback.delegate.activity, "service_rule");
    }
}
