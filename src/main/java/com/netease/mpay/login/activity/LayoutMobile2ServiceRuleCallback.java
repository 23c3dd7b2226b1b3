/*
 * Keeps the second-flow callback and the check result the dialog was shown for, so that agreeing
 * launches the code page through startMobile2Login with that same result.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.server.response.Mobile2CheckResult;
import com.netease.mpay.login2.ServiceRuleDialog;

/**
 * Service-rule listener for the second mobile flow. Opening the rule uses the URL from the check
 * result.
 */
class LayoutMobile2ServiceRuleCallback implements ServiceRuleDialog.ServiceRuleListener {

    final LayoutMobile2LoginCallback mobile2Callback;

    final Mobile2CheckResult result;

    LayoutMobile2ServiceRuleCallback(LayoutMobile2LoginCallback mobile2Callback, Mobile2CheckResult result) {
        this.mobile2Callback = mobile2Callback;
        this.result = result;
    }

    @Override
    public void onAgree() {
        mobile2Callback.startMobile2Login(result);
    }

    /**
     * Empty: refusing neither launches nor records anything.
     */
    @Override
    public void onRefuse() {

    }

    @Override
    public void onLinkClick() {
        mobile2Callback.openServiceRule(result);
    }
}
