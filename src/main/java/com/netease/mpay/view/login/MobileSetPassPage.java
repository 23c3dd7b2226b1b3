/*
 * Shows the password-setting page with the back control hidden, passing the String data and the
 * callback straight to MobileSetPassword.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login3.MobileSetPassword;

public class MobileSetPassPage extends BaseView<String, MobileSetPassPage.MobileSetPassCallback> {
    public interface MobileSetPassCallback extends PageCallback, MobileSetPassword.SetPasswordView {

    }

    public MobileSetPassPage(Activity activity, String data, MobileSetPassCallback listener) {
        super(activity, data, listener, R.layout.netease_mpay__mobile_set_pass);
    }

    @Override
    protected void initContent() {
        showGoBack(false);
        MobileSetPassword page = new MobileSetPassword(activity, data, listener);
        page.show();
    }
}
