/*
 * Initializes an order in the background and returns an ErrorResp. The request uses the session
 * token, auth token and device id, plus the product id and pay extra set beforehand. The caller
 * configures the task through setChannel or setPayInfo, both of which return this for chaining,
 * and then starts it.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.order.OrderInitRequest;
import com.netease.mpay.server.response.ErrorResp;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.widget.Base64Util;

public class OrderTask extends AsyncTask2 {

    private String authToken;
    private String deviceId;

    private String productId;
    private String payExtra;

    /**
     * Does not start: the caller starts the task after setChannel or setPayInfo, so the background
     * request reads productId and payExtra as set.
     */
    public OrderTask(Activity context, String guide, String caption, String authToken, String deviceId, ResultCallback2<ErrorResp> callback) {
        super(context, guide, caption, callback);

        this.authToken = authToken;
        this.deviceId = deviceId;
    }

    public OrderTask setChannel(OrderInit.PayChannel channel) {
        // Only a MockedEpayChannel supplies pay info here. Any other channel leaves productId and
        // payExtra as they were, which is null if never set.
        if (channel instanceof OrderInit.MockedEpayChannel) {
            OrderInit.MockedEpayChannel epay = (OrderInit.MockedEpayChannel) channel;
            OrderInit.SubPayMethod p = epay.epayMethod;
            setPayInfo(p.payExtra, p.productId);
        }

        return this;
    }

    /**
     * The arguments come in payExtra, productId order, the reverse of the order the request below
     * takes them.
     */
    public OrderTask setPayInfo(String payExtra, String productId) {

        this.payExtra = payExtra;
        this.productId = productId;

        return this;
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected ErrorResp fetch(TaskContext ctx) throws ServerException {

        ErrorResp ret = new ServerClient<ErrorResp>(context, session, config)
                .send(new OrderInitRequest(session, ctx.getSession().token, authToken, deviceId,
                        productId,
                        payExtra));
        // The encoded device id is added only when isEmpty() is true; otherwise the response is
        // returned as received.
        if (ret.isEmpty()) {
            ret.encodedDeviceId = Base64Util.encode(ctx.getDevice().deviceId);
        }

        return ret;
    }

}
