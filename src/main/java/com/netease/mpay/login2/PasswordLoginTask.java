/*
 * Sends a user name and a password hash in a RealnameConfirmRequest, together with the guest
 * device id, and returns the TokenResp. The constructor assigns both fields before it calls
 * prepare() and then execute(), so the background step sees them set. Both values go to the server
 * as given, with no empty check.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.realname.RealnameConfirmRequest;
import com.netease.mpay.server.response.TokenResp;

public class PasswordLoginTask extends AsyncTask2<TokenResp> {
    private String userName;
    private String passwordHash;

    public PasswordLoginTask(Activity act, String gameId, String gameKey, String userName, String passwordHash, ResultCallback2<TokenResp> callback) {
        super(act, gameId, gameKey, callback);

        this.userName = userName;
        this.passwordHash = passwordHash;
        prepare();
        execute();
    }

    @Override
    protected TokenResp doInBackground(TaskContext ctx) throws ServerException {
        return requestData(ctx);
    }

    protected TokenResp requestData(AsyncTask2<TokenResp>.TaskContext ctx) throws ServerException {
        ServerClient<TokenResp> client = new ServerClient<TokenResp>(activity, gameId, gameKey);

        RealnameConfirmRequest request = new RealnameConfirmRequest(ctx.getGuestInfo().deviceId, userName, passwordHash);

        return client.request(request);
    }
}
