/*
 * SMS login page that puts a UrsSmsLoginPage into its layout. The page gets the account string as
 * data and this view's listener as its action target.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login3.UrsSmsLoginPage;
import com.netease.mpay.widget.AgeTipsView;

public class SmsLoginView extends BaseView<String, SmsLoginView.SmsLoginListener> {
    public interface SmsLoginListener extends PageCallback, UrsSmsLoginPage.UrsSmsLoginActions {
    }

    public SmsLoginView(Activity activity, String accountData, SmsLoginListener listener, AgeTipsView.AgeTipsConfig config) {
        super(activity, accountData, listener, R.layout.netease_mpay__login_urs_login_sms, config);
    }

    @Override
    protected void initContent() {
        // The view's listener also serves as the page's action handler, since SmsLoginListener
        // extends UrsSmsLoginPage.UrsSmsLoginActions.
        UrsSmsLoginPage page = new UrsSmsLoginPage(activity, this.data, this.listener);
        page.show();
    }
}
