/*
 * Fetches a WeixinSignInfoResp for a login app id, sending the request device id from
 * getRequestInfo() and the loginAppId. The constructor neither prepares nor starts the task. The
 * caller starts it with execute(), which this class overrides to call start() and return the task
 * itself, so the call can be chained after construction.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.WeixinSignInfoRequest;
import com.netease.mpay.server.response.WeixinSignInfoResp;

public class UserInfoTask2 extends AsyncTask2<WeixinSignInfoResp> {
    private String loginAppId;

    public UserInfoTask2(Activity act, String gameId, String gameKey, String loginAppId, ResultCallback2<WeixinSignInfoResp> callback) {
        super(act, gameId, gameKey, callback);

        this.loginAppId = loginAppId;
    }

    /**
     * Starts the task (AsyncTask2.start); prepare returns the task so a caller can construct and
     * start in one expression.
     */

    @Override
    public AsyncTask2 execute() {
        start();
        return this;
    }

    @Override
    protected WeixinSignInfoResp doInBackground(TaskContext ctx) throws ServerException {
        return requestData(ctx);
    }

    protected WeixinSignInfoResp requestData(AsyncTask2<WeixinSignInfoResp>.TaskContext ctx) throws ServerException {
        ServerClient<WeixinSignInfoResp> client = new ServerClient<WeixinSignInfoResp>(activity, gameId, gameKey);
        // The device id comes from getRequestInfo() rather than getGuestInfo(), as in
        // AvatarLoadTask.
        WeixinSignInfoRequest request = new WeixinSignInfoRequest(ctx.getRequestInfo().deviceId, loginAppId);
        return client.request(request);
    }
}
