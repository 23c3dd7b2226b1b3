/*
 * Refreshes login for one stored account by sending an auth request with its stored account name.
 * The task starts from the constructor. The background step looks the account up by id and hands
 * it to the context. It fails with a localized "log in again" message when the account is missing
 * or has no name, and otherwise returns the server's BooleanResp.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.RequestExecutor;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.DouyinGameAuthRequest;
import com.netease.mpay.server.response.BooleanResp;

public class RefreshTokenTask extends AsyncTask2 {
    private final String accountId;
    private final boolean forceLogin;
    private final String extraParam;

    public RefreshTokenTask(final Activity activity, final String serverUrl, final String clientInfo, final String accountId, final boolean forceLogin, final String extraParam, final ResultCallback2<BooleanResp> callback) {
        super(activity, serverUrl, clientInfo, callback);
        this.accountId = accountId;
        this.forceLogin = forceLogin;
        this.extraParam = extraParam;
        super.init();
        super.startTask();
    }

    protected BooleanResp executeRefresh(TaskContext context) throws ServerException {
        LoginAccount account = context.store.accountStore().get(accountId);
        // Delivered before the check, so the context receives the lookup result even when it is
        // null.
        context.deliverAccount(account);
        // A null account and an empty account name both end here, before any request is sent.
        if (account == null || TextUtils.isEmpty(account.account))
            throw new ServerException.Builder().withMessage(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        // The request combines the context account's id with the stored account's name, forceLogin
        // and extraParam.
        DouyinGameAuthRequest request = new DouyinGameAuthRequest(context.getAccountInfo().id, account.account, forceLogin, extraParam);
        return new RequestExecutor<BooleanResp>(activity, serverUrl, clientInfo).execute(request);
    }

    @Override
    protected Object runInBackground(TaskContext context) throws ServerException {
        return executeRefresh(context);
    }
}
