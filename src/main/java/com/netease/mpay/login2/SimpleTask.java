/*
 * Fetches a string pair for the signed-in account. AuthenticatedTask validates the stored session;
 * then requestData sends a TiktokGameCodeRequest with the guest device id and the session's
 * account.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.TiktokGameCodeRequest;
import com.netease.mpay.server.response.StringPairResp;

public class SimpleTask extends AuthenticatedTask<StringPairResp> {
    public SimpleTask(Activity act, String gameId, String gameKey, ResultCallback2 callback) {
        super(act, gameId, gameKey, callback);

        prepare();
    }

    @Override
    protected StringPairResp fetchData(TaskContext ctx) throws ServerException {
        return requestData(ctx);
    }

    protected StringPairResp requestData(AsyncTask2<StringPairResp>.TaskContext ctx) throws ServerException {
        ServerClient<StringPairResp> client = new ServerClient<StringPairResp>(activity, gameId, gameKey);
        // Only session.account is sent. userId is checked by the base class but not used here.
        TiktokGameCodeRequest request = new TiktokGameCodeRequest(ctx.getGuestInfo().deviceId, session.account);
        return client.request(request);
    }
}
