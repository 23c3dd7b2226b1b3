/*
 * Fetches a JSON object for the signed-in account. AuthenticatedTask validates the stored session
 * before fetchData runs; then requestData sends a LoginGuideRequest with the guest device id and
 * the session's userId and account.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.riskrequest.LoginGuideRequest;

import org.json.JSONObject;

public class JsonRequestTask extends AuthenticatedTask<JSONObject> {
    public JsonRequestTask(Activity act, String gameId, String gameKey, ResultCallback2<JSONObject> callback) {
        super(act, gameId, gameKey, callback);

        prepare();
    }

    @Override
    protected JSONObject fetchData(TaskContext ctx) throws ServerException {
        return requestData(ctx);
    }

    protected JSONObject requestData(AsyncTask2<JSONObject>.TaskContext ctx) throws ServerException {
        ServerClient<JSONObject> client = new ServerClient<JSONObject>(activity, gameId, gameKey);
        // session was set and checked by the base class just before fetchData, so it is non-null
        // here.
        LoginGuideRequest request = new LoginGuideRequest(ctx.getGuestInfo().deviceId, session.userId, session.account);
        return client.request(request);
    }
}
