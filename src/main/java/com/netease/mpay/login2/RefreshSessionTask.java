/*
 * Requests a new ticket for a given account. requestData checks the account passed to the
 * constructor, not one loaded from the store, then sends a CreateTicketRequest with the guest
 * device id, userId, account and the fixed value "2".
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.CreateTicketRequest;
import com.netease.mpay.server.response.TokenResp;

public class RefreshSessionTask extends AsyncTask2<TokenResp> {
    private final LoginAccount session;

    public RefreshSessionTask(Activity act, String gameId, String gameKey, LoginAccount session, ResultCallback2<TokenResp> callback) {
        super(act, gameId, gameKey, callback);

        this.session = session;
        prepare();
    }

    @Override
    protected TokenResp doInBackground(TaskContext ctx) throws ServerException {
        return requestData(ctx);
    }

    /**
     * Declared final so subclasses cannot skip the session check.
     */
    protected final TokenResp requestData(AsyncTask2<TokenResp>.TaskContext ctx) throws ServerException {
        String errLoginInvalid = PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again);
        // Same rule as AuthenticatedTask but without the cancelable flag. A null session, or an
        // empty userId or account, fails with the login-expired text, and no request is made.
        if (null == session || TextUtils.isEmpty(session.userId) || TextUtils.isEmpty(session.account)) {
            throw new ServerException.MessageException(errLoginInvalid);
        }

        ServerClient<TokenResp> client = new ServerClient<TokenResp>(activity, gameId, gameKey);
        CreateTicketRequest request = new CreateTicketRequest(ctx.getGuestInfo().deviceId, session.userId, session.account, "2");
        return client.request(request);
    }
}
