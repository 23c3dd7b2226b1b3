/*
 * Sends one request built from the session token, auth token and device id in the background. The
 * PairResp goes straight to the callback with no fields added.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.TenpayPayment;
import com.netease.mpay.server.response.PairResp;

public class ListTask extends AsyncTask2 {

    private String authToken;
    private String deviceId;

    public ListTask(Activity context, String guide, String caption, String authToken, String deviceId, ResultCallback2<PairResp> callback) {
        super(context, guide, caption, callback);

        this.authToken = authToken;
        this.deviceId = deviceId;

        // Called last so that fetch sees both fields already assigned.
        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected PairResp fetch(TaskContext ctx) throws ServerException {

        // A ServerException from send is not caught here and leaves through doInBackground.
        return new ServerClient<PairResp>(context, session, config).send(new TenpayPayment(session, ctx.getSession().token, authToken, deviceId));
    }

}
