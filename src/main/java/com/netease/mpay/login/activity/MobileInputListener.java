/*
 * Routes LoginContentPage events to Mobile2LoginActivity: back and close map to goBack and
 * cancelLogin, messages become toasts, and a submitted number starts a MobileVerifyTask whose
 * result goes to a Mobile2LoginCallback.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.intent.EnterMobileIntent;
import com.netease.mpay.login2.MobileVerifyTask;
import com.netease.mpay.view.login.LoginContentPage;
import com.netease.mpay.view.widget.MobileInputController;

class MobileInputListener implements LoginContentPage.LoginContentCallback {
    final Mobile2LoginActivity owner;

    MobileInputListener(Mobile2LoginActivity activity) {
        owner = activity;
    }

    @Override
    public void onBack() {
        owner.goBack();
    }

    @Override
    public void onClose() {
        owner.cancelLogin();
    }

    @Override
    public void onMobileLogin2(String mobile) {
        // Login data is reset before validation, so it also runs for input that is then rejected.
        SdkContext.getInstance().setLoginData(14, false);
        // An invalid number only shows the input prompt, and no request is sent.
        if (MobileInputController.isInvalidMobile(mobile)) {
            owner.toast(PluginHelper.getText(owner.activity, R.string.netease_mpay__login_input_mobile));
            return;
        }
        // The entered mobile is also handed to the callback, so the login screen opened after the
        // check receives the same number.
        MobileVerifyTask task = new MobileVerifyTask(owner.activity, ((EnterMobileIntent)owner.data).getGameId(), ((EnterMobileIntent)owner.data).getUserType(),
                mobile, false, new Mobile2LoginCallback(this, mobile));
        task.execute();
    }

    @Override
    public void showMessage(String toast) {
        owner.toast(toast);
    }
}
