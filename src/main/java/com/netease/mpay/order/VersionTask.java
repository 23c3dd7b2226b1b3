/*
 * Sends one payment request in the background and passes the JsonResp to the callback. The request
 * is built from the session token, auth token, device id and this app's package name.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.TikTokPayRequest;
import com.netease.mpay.server.response.JsonResp;

public class VersionTask extends AsyncTask2 {

    private String authToken;
    private String deviceId;

    /**
     * The constructor stores authToken and deviceId before calling super.start().
     */
    public VersionTask(Activity context, String guide, String caption, String authToken, String deviceId, ResultCallback2<JsonResp> callback) {
        super(context, guide, caption, callback);

        this.authToken = authToken;
        this.deviceId = deviceId;

        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected JsonResp fetch(TaskContext ctx) throws ServerException {

        // The package name is read from the Activity context when fetch runs and is sent along
        // with the tokens and device id.
        return new ServerClient<JsonResp>(context, session, config)
                .send(new TikTokPayRequest(session, ctx.getSession().token, authToken, deviceId, context.getPackageName()));
    }
}
