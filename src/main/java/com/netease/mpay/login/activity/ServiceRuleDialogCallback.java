/*
 * Gates MobileLoginCallback behind the service-rule dialog. A link click opens the
 * MOBILE_SERVICE_RULE page and tracks a "service_rule" page view, while agreeing resumes login
 * with the stored response. Unlike Mobile2ServiceRuleCallback, it opens a fixed page type rather
 * than a URL from the response.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.server.response.MobileLoginResp;
import com.netease.mpay.widget.MCountTracker;

class ServiceRuleDialogCallback implements ServiceRuleDialog.ServiceRuleListener {
    final MobileLoginCallback callback;
    final MobileLoginResp loginResp;

    ServiceRuleDialogCallback(MobileLoginCallback callback,MobileLoginResp loginResp) {
        this.callback = callback;
        this.loginResp = loginResp;
    }

    @Override
    public void onLinkClick() {
        callback.listener.owner.openLinkPage(EcardPayRequest.EcardPayType.MOBILE_SERVICE_RULE);
        MCountTracker.getInstance().trackActivityPage(callback.listener.owner.activity, "service_rule");
    }

    @Override
    public void onAgree() {
        callback.openLogin(loginResp);
    }

    /**
     * Refusal makes no call, so the user stays on the mobile login page.
     */
    @Override
    public void onRefuse() {

    }
}
