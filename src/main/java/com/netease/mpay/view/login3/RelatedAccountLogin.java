/*
 * Fills the account list page with one fixed mobile row and a ListView of related accounts. Every
 * row goes through bindAccountItem, so clicks and avatars follow the same path. The list height is
 * set from the account count before an AdapterBinder holder binds the rows.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.RelatedAccounts;
import com.netease.mpay.view.widget.ZoneListView;
import com.netease.mpay.widget.AdapterBinder;

class RelatedAccountLogin extends AccountListLogin<AccountListLogin.AccountListData, AccountListLogin.AccountListView> {
    RelatedAccountLogin(Activity activity, AccountListData initData, AccountListView callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_mobile_single_related), initData, callback);
    }

    @Override
    void bindContent() {
        View mobileItem = rootView.findViewById(R.id.netease_mpay__login_mobile_item);
        // The mobile row uses type 7, so its name is phone-formatted and a click reports a null
        // userId with type 7.
        bindAccountItem(mobileItem, 7, initData.username, initData.newUser, null, false);

        ListView relatedAccountList = (ListView) rootView.findViewById(R.id.netease_mpay__user_list2);

        AdapterBinder.ItemBinder.ItemRenderer<RelatedAccounts.RelatedAccount> renderer = new AdapterBinder.ItemBinder.ItemRenderer<RelatedAccounts.RelatedAccount>() {
            @Override
            public void render(View item, RelatedAccounts.RelatedAccount account, int index) {
                // Related rows never show the new-user tag and report their own userId and type.
                bindAccountItem(item, account.accountType, account.username, false, account.userId, true);
            }
        };

        // initData.accounts must be non-null here; its size and the item-height dimension set the
        // list height.
        ZoneListView.setListHeight(activity, null, relatedAccountList,
                initData.accounts.size(), R.dimen.netease_mpay__list_item_03_height, R.dimen.netease_mpay__space_0, 2.75);

        // The holder is created only for its side effect of binding the list and is not kept.
        new AdapterBinder.AdapterHolder<>(activity, relatedAccountList, initData.accounts, R.layout.netease_mpay__login_related_item, renderer);
    }
}
