/*
 * Connects the service-rule dialog to Mobile2LoginCallback. A link click opens the rule URL from
 * the check response and tracks a "service_rule" page view; agreeing continues login with the
 * stored response; refusing does nothing.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.server.response.MobileCheckResp;
import com.netease.mpay.widget.MCountTracker;

class Mobile2ServiceRuleCallback implements ServiceRuleDialog.ServiceRuleListener {

    final Mobile2LoginCallback callback;
    final MobileCheckResp checkResp;

    Mobile2ServiceRuleCallback(Mobile2LoginCallback callback, MobileCheckResp resp) {
        this.callback = callback;
        checkResp = resp;
    }

    @Override
    public void onLinkClick() {
        callback.inputListener.owner.openUrl(checkResp.ruleUrl);
        MCountTracker.getInstance().trackActivityPage(callback.inputListener.owner.activity, "service_rule");
    }

    @Override
    public void onAgree() {
        callback.openLogin(checkResp);
    }

    /**
     * Refusal makes no call, so the user stays on the mobile entry page.
     */
    @Override
    public void onRefuse() {

    }
}
