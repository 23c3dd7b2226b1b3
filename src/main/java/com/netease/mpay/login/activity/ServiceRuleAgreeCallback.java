/*
 * Handles the service rule dialog shown during the server account check. Agreeing sets the
 * delegate's agreement flag and reruns the check through showError with the stored code and
 * account. Refusing does nothing, and the link opens the service rule page with a tracking event.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.widget.MCountTracker;

class ServiceRuleAgreeCallback implements ServiceRuleDialog.ServiceRuleListener {

    final LayoutAccountCheckCallback accountCheck;

    ServiceRuleAgreeCallback(LayoutAccountCheckCallback accountCheck) {
        this.accountCheck = accountCheck;
    }

    @Override
    public void onAgree() {
        accountCheck.viewCallback.delegate.serviceRuleAgreed = true;
        accountCheck.viewCallback.showError(accountCheck.code, accountCheck.account);
    }

    @Override
    public void onRefuse() {

    }

    @Override
    public void onLinkClick() {
        accountCheck.viewCallback.delegate.openLinkPage(EcardPayRequest.EcardPayType.MOBILE_SERVICE_RULE);
        MCountTracker.getInstance().trackActivityPage(accountCheck.viewCallback.delegate.activity, "service_rule");
    }
}
