/*
 * Ties the service rule dialog to one MobileLoginResponse. Agreeing opens MobileLoginActivity,
 * refusing does nothing, and the link opens the fixed mobile service rule page and tracks
 * service_rule.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.widget.MCountTracker;

class ServiceRuleDialogListener implements ServiceRuleDialog.ServiceRuleListener {
    final MobileLoginResponseCallback parent;
    final MobileLoginResponse response;
    
    ServiceRuleDialogListener(MobileLoginResponseCallback parent, MobileLoginResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onAgree() {
        parent.openMobileLoginPage(response);
    }

    @Override
    public void onRefuse() {

    }

    @Override
    public void onLinkClick() {
        // Opens the fixed rule page rather than a URL from the response.
        parent.parent.owner.openLinkPage(EcardPayRequest.EcardPayType.MOBILE_SERVICE_RULE);

        MCountTracker.getInstance().trackActivityPage(parent.parent.owner.activity, "service_rule");
    }
}
