/*
 * Account login page that hands its content to a UrsLoginPage. It gives that page the login info
 * as data and the view's listener as its action handler. UrsLoginInfo only adds a public
 * constructor on top of UrsLoginPage.UrsLoginData.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login3.UrsLoginPage;
import com.netease.mpay.widget.AgeTipsView;

public class UrsLoginView extends BaseView<UrsLoginView.UrsLoginInfo, UrsLoginView.UrsLoginListener> {
    public static class UrsLoginInfo extends UrsLoginPage.UrsLoginData {
        /**
         * allowRealName and account are passed to UrsLoginPage.UrsLoginData unchanged.
         */
        public UrsLoginInfo(boolean allowRealName, String account) {
            super(allowRealName, account);
        }
    }
    public interface UrsLoginListener extends PageCallback, UrsLoginPage.UrsLoginActions {
    }

    public UrsLoginView(Activity activity, UrsLoginInfo data, UrsLoginListener listener, AgeTipsView.AgeTipsConfig config) {
        super(activity, data, listener, R.layout.netease_mpay__login_urs_login, config);
    }

    @Override
    protected void initContent() {
        // The page is created after show() has set the layout, and this works because
        // UrsLoginListener extends UrsLoginPage.UrsLoginActions.
        UrsLoginPage page = new UrsLoginPage(activity, this.data, this.listener);
        page.show();
    }
}
