/*
 * Arguments for a payment-channel page: the order id, the chosen OrderInit.PayChannel as a
 * Parcelable, and an optional pay URL set later through setPayUrl.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.server.response.OrderInit;

public class PayChannelData2 extends BaseLoginData {
    public String orderId;
    public OrderInit.PayChannel payChannel;
    public String payUrl;

    public PayChannelData2(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        payChannel = (OrderInit.PayChannel) getParcelable(intent, IntentExtraKey.PAY_CHANNEL_DATA);
        payUrl = getString(intent, IntentExtraKey.PAY_URL);
    }

    public PayChannelData2(CommonData common, String uid, String orderId, OrderInit.PayChannel payChannel, boolean isPrepay) {
        super(common, uid, isPrepay);

        this.orderId = orderId;
        this.payChannel = payChannel;
        // The URL is not known when the data is built; setPayUrl fills it in.
        payUrl = null;
    }

    public PayChannelData2 setPayUrl(String payUrl) {
        this.payUrl = payUrl;
        // Returns this so the call can be chained onto the constructor.
        return this;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);

        putString(bundle, IntentExtraKey.ORDER_ID, orderId);
        // A null channel and an empty or null URL are left out of the bundle, while orderId is
        // always passed on.
        if (payChannel != null) {
            putParcelable(bundle, IntentExtraKey.PAY_CHANNEL_DATA, payChannel);
        }
        if (!TextUtils.isEmpty(payUrl)) {
            putString(bundle, IntentExtraKey.PAY_URL, payUrl);
        }
    }
}
