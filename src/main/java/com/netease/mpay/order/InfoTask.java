/*
 * Sends one request with the session token, auth token and device id in the background. It returns
 * the OkResp to the callback after adding the Base64 form of the device id.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.EpayBindCardRequest;
import com.netease.mpay.server.response.OkResp;
import com.netease.mpay.widget.Base64Util;

public class InfoTask extends AsyncTask2 {

    private String authToken;
    private String deviceId;

    public InfoTask(Activity context, String guide, String caption, String authToken, String deviceId, ResultCallback2<OkResp> callback) {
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

    protected OkResp fetch(TaskContext ctx) throws ServerException {

        OkResp ret = new ServerClient<OkResp>(context, session, config)
                .send(new EpayBindCardRequest(session, ctx.getSession().token, authToken, deviceId));

        // Set once the request returns. The id comes from ctx.getDevice(), a separate source from
        // the deviceId field sent above.
        ret.encodedDeviceId = Base64Util.encode(ctx.getDevice().deviceId);

        return ret;
    }

}
