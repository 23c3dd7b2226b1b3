/*
 * Sends one request with the session token, auth token and device id in the background. It returns
 * the EmptyResp to the callback after adding the Base64 form of the device id.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.EpayOneStepPaymentRequest;
import com.netease.mpay.server.response.EmptyResp;
import com.netease.mpay.widget.Base64Util;

public class DetailTask extends AsyncTask2 {

    private String authToken;
    private String deviceId;

    public DetailTask(Activity context, String guide, String caption, String authToken, String deviceId, ResultCallback2<EmptyResp> callback) {
        super(context, guide, caption, callback);

        this.authToken = authToken;
        this.deviceId = deviceId;

        // Called only after both fields are set, since fetch reads them.
        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected EmptyResp fetch(TaskContext ctx) throws ServerException {

        EmptyResp ret = new ServerClient<EmptyResp>(context, session, config)
                .send(new EpayOneStepPaymentRequest(session, ctx.getSession().token, authToken, deviceId));

        // This id comes from ctx.getDevice(), a different source from the deviceId field sent in
        // the request above.
        ret.encodedDeviceId = Base64Util.encode(ctx.getDevice().deviceId);

        return ret;
    }

}
