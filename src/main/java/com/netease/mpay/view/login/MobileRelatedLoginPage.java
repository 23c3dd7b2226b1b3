/*
 * Lists the accounts related to a mobile number and lets the user log in with one of them,
 * building that page through AccountListLogin.create with the params and the callback. The params
 * and callback types add nothing to the list page's own data and view types; they only fix this
 * page's BaseView type arguments.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.server.response.RelatedAccounts;
import com.netease.mpay.view.login3.AccountListLogin;
import com.netease.mpay.widget.AgeTipsView;

import java.util.ArrayList;

public class MobileRelatedLoginPage extends BaseView<MobileRelatedLoginPage.MobileRelatedLoginParams, MobileRelatedLoginPage.MobileRelatedLoginCallback> {

    public static class MobileRelatedLoginParams extends AccountListLogin.AccountListData {

        /**
         * All arguments pass unchanged to AccountListData.
         */
        public MobileRelatedLoginParams(String mobile, boolean smsFirstTime, String defaultUserId, ArrayList<RelatedAccounts.RelatedAccount> accounts) {
            super(mobile, smsFirstTime, defaultUserId, accounts);
        }
    }

    public interface MobileRelatedLoginCallback extends PageCallback, AccountListLogin.AccountListView {

    }

    public MobileRelatedLoginPage(Activity activity, MobileRelatedLoginParams data, MobileRelatedLoginCallback listener, AgeTipsView.AgeTipsConfig config) {
        super(activity, data, listener, R.layout.netease_mpay__mobile_related_login2, config);
    }

    @Override
    protected void initContent() {
        AccountListLogin page = AccountListLogin.create(activity, data, listener);
        page.show();
    }
}
