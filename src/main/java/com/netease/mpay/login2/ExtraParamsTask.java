/*
 * Sends extra account parameters for the signed-in session. AuthenticatedTask checks the session
 * first; then requestData posts a RefreshDataRequest with the session ids, the guest key, the type
 * and the params map.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.RefreshDataRequest;
import com.netease.mpay.server.response.BooleanResp;

import java.util.HashMap;
import java.util.Map;

public class ExtraParamsTask extends AuthenticatedTask<BooleanResp> {
    private int type;
    private Map<String, String> params = new HashMap<String, String>();

    public ExtraParamsTask(Activity act, String gameId, String gameKey, ResultCallback2 callback) {
        super(act, gameId, gameKey, callback);

        prepare();
    }

    /**
     * Sets type to 1 and stores the mobile under snsapi_mobile, and a repeat call overwrites that
     * same key. If it is never called, type stays 0 and params is sent empty.
     */
    public ExtraParamsTask putParam(String mobile) {
        type = 1;
        params.put("snsapi_mobile", mobile);
        return this;
    }

    @Override
    protected BooleanResp fetchData(TaskContext ctx) throws ServerException {
        return requestData(ctx);
    }

    protected BooleanResp requestData(AsyncTask2<BooleanResp>.TaskContext ctx) throws ServerException {
        ServerClient<BooleanResp> client = new ServerClient<BooleanResp>(activity, gameId, gameKey);
        RefreshDataRequest request = new RefreshDataRequest(gameId, ctx.getGuestInfo().deviceId, session.userId, session.account, ctx.getGuestInfo().key, type, params);
        return client.request(request);
    }
}
