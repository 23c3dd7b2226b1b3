/*
 * Shows the no-user login page inside this layout, passing it the self-check params as data and
 * the callback, which also serves as the page's action handler.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login3.NoneUserLoginPage;
import com.netease.mpay.widget.AgeTipsView;

public class LoginContentPage extends BaseView<SelfCheckPage.SelfCheckParams, LoginContentPage.LoginContentCallback> {

    public interface LoginContentCallback extends PageCallback, NoneUserLoginPage.NoneUserLoginActions {

    }

    public LoginContentPage(Activity activity, SelfCheckPage.SelfCheckParams data, LoginContentCallback listener, AgeTipsView.AgeTipsConfig config) {
        super(activity, data, listener, R.layout.netease_mpay__login_content, config);
    }

    @Override
    protected void initContent() {
        // Each call to initContent builds and shows a new page.
        NoneUserLoginPage page = new NoneUserLoginPage(activity, data, listener);
        page.show();
    }
}
