/*
 * Sends one payment request built from the session token, auth token and device id in the
 * background. The TokenResp goes to the callback as returned.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.AlipayPaymentRequest;
import com.netease.mpay.server.response.TokenResp;

public class SessionTask extends AsyncTask2 {

    private String authToken;
    private String deviceId;

    public SessionTask(Activity context, String guide, String caption, String authToken, String deviceId, ResultCallback2<TokenResp> callback) {
        super(context, guide, caption, callback);

        this.authToken = authToken;
        this.deviceId = deviceId;

        // Started only after both fields are set, since fetch reads them.
        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected TokenResp fetch(TaskContext ctx) throws ServerException {

        // The session token is taken from the task context when the request runs.
        return new ServerClient<TokenResp>(context, session, config).send(new AlipayPaymentRequest(session, ctx.getSession().token, authToken, deviceId));
    }

}
