/*
 * Listens to the service rule dialog that AccountCheckCallback shows when the user has not yet
 * agreed to the rules. Agreeing continues to the mobile login screen with the saved check result.
 * Refusing does nothing. The rules link opens the mobile service rule page and records a page
 * view.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.login2.EcardPayRequest.EcardPayType;
import com.netease.mpay.server.response.AccountCheckResult;
import com.netease.mpay.widget.MCountTracker;

class ServiceRuleCallback implements ServiceRuleDialog.ServiceRuleListener {

    final AccountCheckResult result;
    final AccountCheckCallback accountCallback;

    ServiceRuleCallback(AccountCheckCallback accountCallback,AccountCheckResult result) {
        this.accountCallback = accountCallback;
        this.result = result;
    }

    @Override
    public void onAgree() {
        accountCallback.navigateToMobileLogin(result);
    }

    @Override
    public void onRefuse() {

    }

    @Override
    public void onLinkClick() {
        accountCallback.loginListener.loginActivity.openLinkPage(EcardPayType.MOBILE_SERVICE_RULE);
        MCountTracker.getInstance().trackActivityPage(accountCallback.loginListener.loginActivity.activity, "service_rule");
    }
}
