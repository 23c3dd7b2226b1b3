/*
 * Ties the service rule dialog to one Mobile2 response. Agreeing opens Mobile2LoginActivity, the
 * link opens the response's rule URL, and refusing does nothing.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.server.response.Mobile2LoginResponse;

class Mobile2ServiceRuleDialogListener implements ServiceRuleDialog.ServiceRuleListener {
    final Mobile2LoginResponseCallback parent;
    final Mobile2LoginResponse response;

    Mobile2ServiceRuleDialogListener(Mobile2LoginResponseCallback parent, Mobile2LoginResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onAgree() {
        parent.openMobile2LoginPage(response);
    }

    @Override
    public void onRefuse() {
        //无操作
    }

    @Override
    public void onLinkClick() {
        parent.handleMobile2ServiceRuleAccepted(response);
    }
}
