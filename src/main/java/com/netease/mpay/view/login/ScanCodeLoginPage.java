/*
 * Shows the scan-code login screen in one of two forms: a user list when the account list has
 * accounts, or a no-user page otherwise. The constructor and initContent apply the same
 * hasAccounts test, so the chosen layout always matches the content built into it.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountList2;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login.activity.AccountLoginActivityBase;
import com.netease.mpay.view.login3.ScanCodeNoUserLogin;
import com.netease.mpay.view.login3.UserListLoginView;
import com.netease.mpay.widget.AgeTipsView;

public class ScanCodeLoginPage extends BaseView<ScanCodeLoginPage.ScanCodeLoginParams, ScanCodeLoginPage.ScanCodeLoginCallback> {

    public static class ScanCodeLoginParams extends UserListLoginView.UserListModel {

        /**
         * All arguments pass unchanged to UserListModel.
         */
        public ScanCodeLoginParams(LoginAccount targetAccount, AccountList2 accounts, String lastLoginUser, boolean assignTargetAccount) {
            super(targetAccount, accounts, lastLoginUser, assignTargetAccount);
        }

    }

    public interface ScanCodeLoginCallback extends PageCallback, ScanCodeNoUserLogin.ScanCodeNoUserCallback, UserListLoginView.UserListCallback {
    }

    public ScanCodeLoginPage(Activity activity, ScanCodeLoginParams data, ScanCodeLoginCallback listener, AgeTipsView.AgeTipsConfig config) {
        super(activity, data, listener, AccountLoginActivityBase.hasAccounts(data.accountList) ? R.layout.netease_mpay__login_scancode_login_with_user : R.layout.netease_mpay__login_scancode_login_none_user, config);
    }

    @Override
    protected void initContent() {
        showGoBack(false);
        if (AccountLoginActivityBase.hasAccounts(data.accountList)) {
            new UserListLoginView(activity, data, listener).show();
        } else {
            // The no-user page receives null data; only the callback is passed.
            new ScanCodeNoUserLogin(activity, null, listener).show();
        }
    }

}
