/*
 * Callback for pay channel events: a channel was picked, payment should start with an error code
 * and retry handling, or payment failed for an order.
 */
package com.netease.mpay.pay.listener;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.pay.activity.PayActivityBase.ErrorCallback;
import com.netease.mpay.server.response.OrderInit;

public interface PayChannelCallback {
    void onPayChannelSelected(OrderInit.PayChannel channel);

    void startPay(ResultCallback2.ErrorCode result, String error, boolean retry, ErrorCallback errorCallback);

    void onPayError(String orderId);
}
