/*
 * Passes an order id and a PaymentCallback through an Intent. The callback object itself is not
 * put in the bundle: fillBundle registers it with MpayManager's paymentCallbacks and stores the
 * returned id, and the Intent constructor looks the callback up by that id.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayManager;
import com.netease.mpay.PaymentCallback;

public class PaymentCallbackData extends IntentData {
    public String orderId;
    public PaymentCallback paymentCallback;

    public PaymentCallbackData(CommonData commonData, String orderId, PaymentCallback paymentCallback) {
        super(commonData);
        this.orderId = orderId;
        this.paymentCallback = paymentCallback;
    }

    public PaymentCallbackData(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        long callbackId = getLong(intent, IntentExtraKey.PAY_CALLBACK_ID);
        // -1 is the marker fillBundle writes for a null callback, so it maps back to null without
        // a lookup.
        paymentCallback = callbackId == -1 ? null : MpayManager.getInstance().paymentCallbacks.get(callbackId);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        putString(bundle, IntentExtraKey.ORDER_ID, orderId);
        putLong(bundle, IntentExtraKey.PAY_CALLBACK_ID, paymentCallback != null ? MpayManager.getInstance().paymentCallbacks.register(paymentCallback) : -1);
    }
}
