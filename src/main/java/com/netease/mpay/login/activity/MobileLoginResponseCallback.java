/*
 * Handles the answer to MobileLoginRequest for the typed mobile; errors are toasted. On success,
 * the response's agreed flag and the dialog's privacy box decide whether MobileLoginActivity opens
 * directly, after agreement, or after a service rule dialog.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.login2.ServiceRuleDialog;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.MobileLoginResponse;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.OnePassActionData;

class MobileLoginResponseCallback implements ResultCallback2<MobileLoginResponse> {

    final LoginViewListener parent;
    final String mobile;

    MobileLoginResponseCallback(LoginViewListener parent, String mobile) {
        this.parent = parent;
        this.mobile = mobile;
    }

    /**
     * 显示服务协议与隐私声明弹窗
     */
    private void showMobileServiceRuleDialog(MobileLoginResponse response) {
        (new ServiceRuleDialog(parent.owner.activity, new ServiceRuleDialogListener(this, response))).show();
    }

    /**
     * The whole response travels in the launch data, with request code 6.
     */
    final void openMobileLoginPage(MobileLoginResponse response) {
        ActivityLauncher.launch(parent.owner.activity, ActivityLauncher.ActivityName.MobileLoginActivity,
                new AccountLoginData(((OnePassActionData) parent.owner.data).buildCommonData(), mobile, null,
                        AccountLoginData.LoginFrom.LOGIN, response), null, 6);
    }

    @Override
    public void onError(ErrorCode errorCode, String errorDesc) {
        parent.owner.toast(errorDesc);
    }

    @Override
    public void onSuccess(MobileLoginResponse response) {
        // Stops without tracing when the dialog or settings are missing.
        if (null == parent.owner.loginView || null == parent.owner.loginSettings) {
            return;
        }

        if (response.agreedServiceRule) {
            if (parent.owner.loginView.isPrivacyChecked()) {
                openMobileLoginPage(response);
            } else {
                parent.owner.loginView.runIfAgreed(() -> openMobileLoginPage(response));
            }
        } else {
            if (parent.owner.loginView.isPrivacyChecked()) {
                showMobileServiceRuleDialog(response);
            } else {
                // No link action is given here (null), unlike the Mobile2 flow.
                parent.owner.loginView.checkPrivacyThen(() -> openMobileLoginPage(response), false, true, null);
            }
        }
    }
}
