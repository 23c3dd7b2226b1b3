/*
 * Initialises an order for a product and hands the resulting OrderInit to the callback. The
 * request is built from the context's session token, the product id, the payload, a fixed false
 * flag and the auto-renew setting. The task extends AsyncTask2 directly and reads the session from
 * the task context.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.order.OrderInitRequest;
import com.netease.mpay.server.response.OrderInit;

public class OrderInitTask extends AsyncTask2<OrderInit> {

    private String productId;

    private String payload;

    /**
     * Boxed, so it may be null; it is passed unchanged as the last request argument.
     */
    private Boolean autoRenew;

    public OrderInitTask(Activity context, String host, String deviceId, String productId, String payload, Boolean autoRenew, ResultCallback2<OrderInit> callback, boolean queryOnly) {
        super(context, host, deviceId, callback);
        this.productId = productId;
        this.payload = payload;
        this.autoRenew = autoRenew;
        // A query-only task is raised in priority, while one that creates an order is lowered.
        if(queryOnly) {
            super.raisePriority();
        } else {
            super.lowerPriority();
        }
    }

    protected OrderInit requestOrderInit(TaskContext taskContext) throws ServerException {
        OrderInit orderInit = new ServerCall<OrderInit>(activity, context, taskName).execute(new OrderInitRequest(context, taskContext.session().token,
                productId, payload, false, autoRenew));
        return orderInit;
    }

    @Override
    protected OrderInit doInBackground(TaskContext taskContext) throws ServerException {
        return requestOrderInit(taskContext);
    }
}
