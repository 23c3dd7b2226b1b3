/*
 * Carries an order id, an optional sign method and polling interval and timeout values through an
 * Intent. fillBundle writes each field under its own key and the Intent constructor reads the same
 * keys back, so the keys on the two sides must stay paired. hasOrderId lets the receiver test
 * whether an order id arrived.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.server.response.SignMethodsResp;

public class OrderPollingData extends IntentData {

    public String orderId;
    public long pollingInterval;
    public long pollingTimeout;
    public SignMethodsResp.SignMethod signMethod;

    public OrderPollingData(CommonData data, String orderId, SignMethodsResp.SignMethod signMethod, long pollingInterval, long pollingTimeout) {
        super(data);
        this.orderId = orderId;
        this.signMethod = signMethod;
        this.pollingInterval = pollingInterval;
        this.pollingTimeout = pollingTimeout;
    }

    public OrderPollingData(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        signMethod = getParcelable(intent, IntentExtraKey.SIGN_METHOD);
        pollingInterval = getLong(intent, IntentExtraKey.POLLING_INTERVAL);
        pollingTimeout = getLong(intent, IntentExtraKey.POLLING_TIMEOUT);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        putString(bundle, IntentExtraKey.ORDER_ID, orderId);
        // The sign method is written only when present, so a null one leaves its key out of the
        // bundle.
        if (signMethod != null) {
            putParcelable(bundle, IntentExtraKey.SIGN_METHOD, signMethod);
        }
        putLong(bundle, IntentExtraKey.POLLING_INTERVAL, pollingInterval);
        putLong(bundle, IntentExtraKey.POLLING_TIMEOUT, pollingTimeout);
    }

    public boolean hasOrderId() {
        // Both null and "" count as no order id.
        return !TextUtils.isEmpty(orderId);
    }
}
