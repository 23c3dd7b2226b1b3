/*
 * Fetches a login ticket for the account stored under the task's game key. It runs as an
 * AsyncTask2 background step, and the ticket response or the error reaches the callback on the UI
 * thread.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.CreateTicketRequest;
import com.netease.mpay.server.response.TokenResp;

/**
 * Asks the service for a one-time login ticket of the account logged in under this game key.
 */
public class UserTicketTask extends AsyncTask2<TokenResp> {
    public UserTicketTask(Activity activity, String gameId, String gameKey, ResultCallback2<TokenResp> callback) {
        super(activity, gameId, gameKey, callback);
    }

    @Override
    protected TokenResp doInBackground(TaskContext ctx) throws ServerException {
        LoginAccount session = ctx.getSession();
        // No stored account means there is nothing to ticket. A task set withoutSession also gets
        // null here unless an account was set. A LoginError becomes ERR_LOGOUT in
        // AsyncTask2.toErrorCode.
        if (session == null) {
            throw new ServerException.LoginError(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        // The request carries the device id from the device store together with the account's user
        // id and token.
        return new ServerClient<TokenResp>(activity, gameId, gameKey)
                .request(new CreateTicketRequest(ctx.getGuestInfo().deviceId, session.userId, session.token));
    }
}
