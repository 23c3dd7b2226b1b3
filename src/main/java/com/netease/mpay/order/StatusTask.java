/*
 * Sends one payment request built from the session token, auth token and device id in the
 * background. The TokenResp goes to the callback unchanged.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.HuabeiPayment;
import com.netease.mpay.server.response.TokenResp;

public class StatusTask extends AsyncTask2 {

    private String authToken;
    private String deviceId;

    public StatusTask(Activity context, String guide, String caption, String authToken, String deviceId, ResultCallback2<TokenResp> callback) {
        super(context, guide, caption, callback);

        this.authToken = authToken;
        this.deviceId = deviceId;

        // Fields first and start last, so fetch reads values that are already assigned.
        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected TokenResp fetch(TaskContext ctx) throws ServerException {

        // A ServerException from send fails the task; nothing in this class catches it.
        return new ServerClient<TokenResp>(context, session, config).send(new HuabeiPayment(session, ctx.getSession().token, authToken, deviceId));
    }

}
