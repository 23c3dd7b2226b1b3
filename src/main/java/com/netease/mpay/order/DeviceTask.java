/*
 * Sends one payment request for an order in the background and returns the TypedResp to the
 * callback. The request carries the user id, the session token, the order id and whether
 * SdkAvailability reports the payment method as supported on this device.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.SdkAvailability;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.WeixinPayment;
import com.netease.mpay.server.response.TypedResp;

public class DeviceTask extends AsyncTask2 {

    private String userId;
    private String orderId;

    /**
     * Starts in the constructor once userId and orderId are set.
     */
    public DeviceTask(Activity context, String guide, String caption, String userId, String orderId, ResultCallback2<TypedResp> callback) {
        super(context, guide, caption, callback);

        this.userId = userId;
        this.orderId = orderId;

        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected TypedResp fetch(TaskContext ctx) throws ServerException {

        String token = ctx.getSession().token;
        // The support flag is evaluated when fetch runs, not when the task is built.
        return new ServerClient<TypedResp>(context, session, config)
                .send(new WeixinPayment(session, userId, token, orderId, SdkAvailability.isWeixinPaySupported(context)));

    }
}
