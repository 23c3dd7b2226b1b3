/*
 * Handles the answer to Mobile2LoginRequest for a mobile typed into the login dialog; errors are
 * only toasted. On success, the server's agreed-rule flag and the dialog's privacy box decide
 * whether Mobile2LoginActivity opens at once, after the user agrees, or after a service rule
 * dialog. Mobile2ServiceRuleDialogListener calls back into the two package-private helpers.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.Mobile2LoginResponse;
import com.netease.mpay.server.response.MobileLoginInfo;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.RegisterLoginData;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;

class Mobile2LoginResponseCallback implements ResultCallback2<Mobile2LoginResponse> {
    final LoginViewListener parent;
    final String mobile;

    Mobile2LoginResponseCallback(LoginViewListener parent, String mobile) {
        this.parent = parent;
        this.mobile = mobile;
    }

    /**
     * 显示服务协议与隐私声明弹窗
     */
    private void showMobile2ServiceRuleDialog(Mobile2LoginResponse response) {
        (new ServiceRuleDialog(parent.owner.activity, new Mobile2ServiceRuleDialogListener(this, response))).show();
    }

    /**
     * Opens the rule URL from the response and tracks service_rule. It serves as the link action
     * of both the rule dialog and checkPrivacyThen.
     */
    final void handleMobile2ServiceRuleAccepted(Mobile2LoginResponse response) {
        parent.owner.openUrl(response.ruleUrl);
        MCountTracker.getInstance().trackActivityPage(parent.owner.activity, "service_rule");
    }

    /**
     * Launches Mobile2LoginActivity for the stored mobile with request code 6.
     */
    final void openMobile2LoginPage(Mobile2LoginResponse response) {
        // The code page takes the check's answer as a MobileLoginInfo, as the login dialog's page gives it.
        MobileLoginInfo info = new MobileLoginInfo();
        info.registered = response.registered;
        info.regAgreement = response.ruleUrl;
        // vvcEnabled is the inverse of forceSms: forceSms true gives false.
        info.vvcEnabled = !response.forceSms;
        ActivityLauncher.launch(parent.owner.activity, ActivityLauncher.ActivityName.Mobile2LoginActivity,
                new RegisterLoginData(((OnePassActionData) parent.owner.data).buildCommonData(), mobile, null,
                        AccountLoginData.LoginFrom.LOGIN, info), null, 6);
    }


    @Override
    public void onError(ErrorCode errorCode, String errorDesc) {
        parent.owner.toast(errorDesc);
    }

    @Override
    public void onSuccess(Mobile2LoginResponse response) {
        // If the dialog was never built or the settings never loaded, the flow stops after tracing
        // a done event with 1 and 0.
        if (null == parent.owner.loginView || null == parent.owner.loginSettings) {
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
            return;
        }

        // There are four cases. Agreed and checked opens the page. Agreed but unchecked opens it
        // once agreement is given. Not agreed but checked shows the rule dialog. Not agreed and
        // unchecked asks for privacy first, with the rule link as an extra action.
        if (response.agreedRule) {
            if (parent.owner.loginView.isPrivacyChecked()) {//已勾选最新协议
                openMobile2LoginPage(response);
            } else {//未勾选最新协议
                parent.owner.loginView.runIfAgreed(() -> openMobile2LoginPage(response));
            }
        } else {
            if (parent.owner.loginView.isPrivacyChecked()) {//已勾选最新协议
                showMobile2ServiceRuleDialog(response);
            } else {//未勾选最新协议
                parent.owner.loginView.checkPrivacyThen(() -> openMobile2LoginPage(response)
                        , false, true, () -> handleMobile2ServiceRuleAccepted(response));
            }
        }
    }
}
