/*
 * Gets a status ticket for the anti-addiction module. It reads the logged-in account from the task
 * context, fails with the expired-login message when there is none, and otherwise sends one
 * CreateTicketRequest that carries the guest device id, the account's user id and token, and the
 * scene.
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
 * The login status token the anti-addiction module asks for: a ticket of the logged-in account
 * of the given scene.
 */
public class AasStatusTask extends AsyncTask2<TokenResp> {
    /**
     * The scene is sent unchanged in the ticket request. It may be null if the caller passes null.
     */
    private final String scene;

    public AasStatusTask(Activity activity, String gameId, String gameKey, String scene, ResultCallback2<TokenResp> callback) {
        super(activity, gameId, gameKey, callback);
        this.scene = scene;
    }

    @Override
    protected TokenResp doInBackground(TaskContext ctx) throws ServerException {
        LoginAccount session = ctx.getSession();
        // With no session there is no token to send, so the task fails at once without a network
        // call.
        if (session == null) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        // The response is returned as it is; its token is the ticket.
        return new ServerClient<TokenResp>(activity, gameId, gameKey)
                .request(new CreateTicketRequest(ctx.getGuestInfo().deviceId, session.userId, session.token, scene));
    }
}
