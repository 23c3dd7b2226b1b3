/*
 * Adds a pay channel, order id, game name and product name to the polling interval and timeout of
 * PollingData. super.fillBundle writes the polling values first, then this class adds its own
 * keys. The Intent constructor mirrors this by reading the parent's fields through super(intent)
 * before its own.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.OrderInit;

public class PayChannelData extends PollingData {

    public OrderInit.PayChannel payChannel;
    public String orderId;
    public String gameName;
    public String productName;

    public PayChannelData(CommonData data, long pollingInterval, long pollingTimeout, OrderInit.PayChannel payChannel, String orderId, String gameName, String productName) {
        super(data, pollingInterval, pollingTimeout);
        this.payChannel = payChannel;
        this.orderId = orderId;
        this.gameName = gameName;
        this.productName = productName;
    }

    public PayChannelData(Intent intent) {
        super(intent);
        payChannel = getParcelable(intent, IntentExtraKey.CHANNEL);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        gameName = getString(intent, IntentExtraKey.GAME_NAME);
        productName = getString(intent, IntentExtraKey.PRODUCT_NAME);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        // Without this call the polling interval and timeout would be missing from the bundle.
        super.fillBundle(bundle);

        putParcelable(bundle, IntentExtraKey.CHANNEL, payChannel);
        putString(bundle, IntentExtraKey.ORDER_ID, orderId);
        putString(bundle, IntentExtraKey.GAME_NAME, gameName);
        putString(bundle, IntentExtraKey.PRODUCT_NAME, productName);
    }
}
