/*
 * Builds an account-picker login screen in which a subclass fills the content through bindContent
 * and the base class binds the help icon. bindAccountItem fills one row with avatar, name,
 * new-user tag, click handler and click tracking. Avatar loading and clicks go to the
 * AccountListView callback, which gets back the row's userId and account type. create always
 * returns a RelatedAccountLogin. AccountListData carries the name, new-user flag, user id and
 * related-account list that subclasses read.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.R;
import com.netease.mpay.server.response.RelatedAccounts;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.ArrayList;

public abstract class AccountListLogin<InitData extends AccountListLogin.AccountListData,
        ViewInterface extends AccountListLogin.AccountListView> extends BaseLoginPage<InitData, ViewInterface> {
    public AccountListLogin(Activity activity, View root, InitData initData, ViewInterface callback) {
        super(activity, root, initData, callback);
    }

    /**
     * Returns a RelatedAccountLogin whatever the data holds; the raw return type leaves the
     * generic parameters unchecked for callers.
     */
    public static AccountListLogin create(Activity activity, AccountListData initData, AccountListView callback) {
        return new RelatedAccountLogin(activity, initData, callback);
    }

    @Override
    void bindViews() {
        View iconHelp = activity.findViewById(R.id.netease_mpay__icon_help);
        // TextUtils.isEmpty treats both null and "" as empty, so the help icon shows only for a
        // non-empty userId and then gets its listener.
        if (TextUtils.isEmpty(initData.userId)) {
            iconHelp.setVisibility(View.GONE);
        } else {
            iconHelp.setVisibility(View.VISIBLE);
            iconHelp.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    viewCallback.onHelpClick();
                }
            });
        }
        // Runs after the help icon is set up; through BaseLoginPage.show this whole method runs
        // once, on the first show.
        bindContent();
    }

    abstract void bindContent();

    /**
     * userId is captured as-is and may be null, because RelatedAccountLogin passes null for its
     * mobile row. The fixed argument is not read in this method.
     */
    protected void bindAccountItem(View item, final int accountType, String username, boolean newUser,
                                   final String userId, boolean fixed) {
        ImageView userAvatar = (ImageView) item.findViewById(R.id.netease_mpay__login_user_avatar);
        viewCallback.loadAvatar(userAvatar, accountType);

        TextView usernameView = item.findViewById(R.id.netease_mpay__login_username);
        // Type 7 is the only account type whose name goes through PhoneUtils.formatPhone; every
        // other type shows the raw username.
        usernameView.setText((7 == accountType) ?
                PhoneUtils.formatPhone(username) : username);

        View newUserView = item.findViewById(R.id.netease_mpay__tag_new_user);
        newUserView.setVisibility(newUser ? View.VISIBLE : View.GONE);

        // userId and accountType are final captures, so each row's listener reports its own pair
        // even when one method binds many rows.
        item.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                viewCallback.onAccountClick(userId, accountType);
            }
        }.withClickAction());

        // The tracking label comes from the numeric account type through
        // MCountTracker.codeToString, so rows of the same type share one label.
        MCountTracker.getInstance().trackViewClick(item, MCountTracker.codeToString(accountType));
    }

    /**
     * The constructor stores the accounts list by reference, so later changes to that list are
     * seen through this object.
     */
    public static class AccountListData {
        String username;
        boolean newUser;
        String userId;
        protected ArrayList<RelatedAccounts.RelatedAccount> accounts;

        public AccountListData(String username, boolean newUser, String userId, ArrayList<RelatedAccounts.RelatedAccount> accounts) {
            this.username = username;
            this.newUser = newUser;
            this.userId = userId;
            this.accounts = accounts;
        }
    }

    public interface AccountListView extends ScreenListener {
        void onHelpClick();

        void loadAvatar(ImageView avatarView, int accountType);

        void onAccountClick(String userId, int accountType);
    }
}
