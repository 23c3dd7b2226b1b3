/*
 * Sends one order request in the background and returns the PayResp to the callback. Before
 * returning, it sets encodedDeviceId to the Base64 form of the device id from the task context.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.order.PayOrderRequest;
import com.netease.mpay.server.response.PayResp;
import com.netease.mpay.widget.Base64Util;

public class ProfileTask extends AsyncTask2 {

    private String authToken;
    private String deviceId;

    public ProfileTask(Activity context, String guide, String caption, String authToken, String deviceId, ResultCallback2<PayResp> callback) {
        super(context, guide, caption, callback);

        this.authToken = authToken;
        this.deviceId = deviceId;

        // Fields are set first because fetch reads them.
        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected PayResp fetch(TaskContext ctx) throws ServerException {

        PayResp ret = new ServerClient<PayResp>(context, session, config)
                .send(new PayOrderRequest(session, ctx.getSession().token, authToken, deviceId));

        // Reached only if send returns; a ServerException skips this and fails the task.
        ret.encodedDeviceId = Base64Util.encode(ctx.getDevice().deviceId);

        return ret;
    }

}
