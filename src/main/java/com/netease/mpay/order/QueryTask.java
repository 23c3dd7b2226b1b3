/*
 * Sends one request built from the session token, auth token and device id in the background. The
 * response goes to the callback unchanged.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.DouyinPayRequest;
import com.netease.mpay.server.response.DouyinOrderResponse;

public class QueryTask extends AsyncTask2 {

    private String authToken;
    private String deviceId;

    public QueryTask(Activity context, String guide, String caption, String authToken, String deviceId, ResultCallback2<DouyinOrderResponse> callback) {
        super(context, guide, caption, callback);

        this.authToken = authToken;
        this.deviceId = deviceId;

        // Called only after both fields are assigned, since fetch reads them.
        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected DouyinOrderResponse fetch(TaskContext ctx) throws ServerException {

        // The session token is taken from the task context at run time; the auth token and device
        // id come from the constructor.
        return new ServerClient<DouyinOrderResponse>(context, session, config)
                .send(new DouyinPayRequest(session, ctx.getSession().token, authToken, deviceId));
    }

}
