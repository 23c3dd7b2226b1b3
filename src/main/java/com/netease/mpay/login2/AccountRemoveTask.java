/*
 * Removes a stored login account in two phases. The constructor edits the local account store at
 * once. The background run then clears per-user token and user data for the entries it collected
 * and sends a logout request for the account. With removeCurrentAccount set, the account is only
 * deleted locally and no entries are collected, so the background run just sends the logout.
 * Loading display is turned off for this task.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.store.AccountListStore;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.server.ApiCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.LogoutRequest;

import java.util.ArrayList;

public class AccountRemoveTask extends AsyncTask2<Void> {
    private LoginAccount account;
    private ArrayList<LoginAccount> accountList;

    public AccountRemoveTask(Activity activity, String userName, String args, LoginAccount loginAccount, boolean removeCurrentAccount) {
        super(activity, userName, args, null);
        super.disableLoading();
        account = loginAccount;
        accountList = new ArrayList<LoginAccount>();
        // Nothing is removed locally when the account is null or has no userId. The list then
        // stays empty, and since the logout also needs a userId, the background run does nothing.
        if (null != account && !TextUtils.isEmpty(account.userId)) {
            AccountListStore accountStore = new PayConfigLoader(activity, userName).getAccountStore();

            String currentUserId = account.userId;
            String currentLoginAccount = account.account;
            if (removeCurrentAccount) {
                accountStore.deleteLocal(currentUserId, currentLoginAccount);
            } else {
                // The list returned here is what the background run walks to clear tokens and user
                // data.
                accountList = accountStore.remove(currentUserId, currentLoginAccount);
            }
        }
    }


    protected Void removeAccounts(TaskContext taskContext) throws ServerException {
        for (LoginAccount loginAccount : accountList) {
            if (!TextUtils.isEmpty(loginAccount.userId) && !TextUtils.isEmpty(loginAccount.account)) {
                boolean isLastAccount = false;
                // For a type-1 entry, any stored type-1 account with the same userId makes the
                // method return at once, skipping cleanup of later entries and the logout request;
                // the local list here shadows the field.
                if (1 == loginAccount.loginType) {
                    ArrayList<LoginAccount> accountList = taskContext.store.getAccountStore().listByLoginType(1);
                    for (LoginAccount account : accountList) {
                        if (TextUtils.equals(loginAccount.userId, account.userId)) {
                            isLastAccount = true;
                            break;
                        }
                    }
                }

                if (isLastAccount) {
                    return null;
                }
                taskContext.store.getTokenStore().remove(loginAccount.userId);
                taskContext.store.getUserDataStore().remove(loginAccount.userId);
            }
        }

        if (null != account && !TextUtils.isEmpty(account.userId) && !TextUtils.isEmpty(account.account)) {
            new ApiCall<Void>(activity, userName, sessionId)
                    .request(new LogoutRequest(userName, taskContext.getDeviceInfo().udid, taskContext.getDeviceInfo().deviceName, account.account, account.userId));
        }

        return null;
    }

    @Override
    protected Void doInBackground(TaskContext taskContext) throws ServerException {
        return removeAccounts(taskContext);
    }
}
