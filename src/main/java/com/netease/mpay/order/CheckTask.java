/*
 * Sends one status request in the background and hands the EcardStatusResp to the callback. The
 * request is built from the session token in the task context plus the stored auth token, device
 * id and channel id.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.OneStepPayment;
import com.netease.mpay.server.response.EcardStatusResp;

public class CheckTask extends AsyncTask2 {

    private String authToken;
    private String deviceId;
    private String channelId;

    public CheckTask(Activity context, String guide, String caption, String authToken, String deviceId, String channelId, ResultCallback2<EcardStatusResp> callback) {
        super(context, guide, caption, callback);

        this.authToken = authToken;
        this.deviceId = deviceId;
        this.channelId = channelId;

        // Started last so that all three fields are set before fetch runs.
        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected EcardStatusResp fetch(TaskContext ctx) throws ServerException {

        // The session token is read from the task context when the task runs, not passed to the
        // constructor.
        String token = ctx.getSession().token;
        return new ServerClient<EcardStatusResp>(context, session, config)
                .send(new OneStepPayment(session, token, authToken, deviceId, channelId));

    }

}
