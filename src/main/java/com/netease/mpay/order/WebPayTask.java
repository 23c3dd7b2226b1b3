/*
 * Reports an external payment by sending one ExternalPayCallback request with the order number,
 * callback URL, pay channel and amount. It runs at normal priority and calls withoutSession. It is
 * created with a null callback and returns null, so no result value reaches a caller.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.ExternalPayCallback;

public class WebPayTask extends AsyncTask2<Void> {

    private String orderNo;

    private String callbackUrl;

    private String payChannel;

    /**
     * Passed to the request as given, with no unit conversion here.
     */
    private int amount;

    public WebPayTask(Activity activity, String host, String orderNo, String callbackUrl, String payChannel, int amount) {
        super(activity, host, "webPay", null);

        this.orderNo = orderNo;
        this.callbackUrl = callbackUrl;
        this.payChannel = payChannel;
        this.amount = amount;

        super.normalPriority();
        super.withoutSession();
    }

    protected Void requestWebPay(TaskContext taskContext) throws ServerException {
        // The response body is not read, and a ServerException propagates out of doInBackground.
        new ServerCall<Void>(activity, context, "webPay").execute(new ExternalPayCallback(orderNo, callbackUrl, payChannel, amount));
        return null;
    }

    @Override
    protected Void doInBackground(TaskContext taskContext) throws ServerException {
        return requestWebPay(taskContext);
    }
}
