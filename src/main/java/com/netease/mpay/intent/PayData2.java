/*
 * Arguments for a payment page: the order id, the pay method, a sign-pay flag and a
 * PaymentCallback that travels as an id in MpayManager's paymentCallbacks registry.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayManager;
import com.netease.mpay.PaymentCallback;

public class PayData2 extends BaseLoginData {
    public PaymentCallback callback;
    public String orderId;
    public String payMethod;

    public boolean signPay;

    public PayData2(Intent intent) {
        super(intent);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
        payMethod = getString(intent, IntentExtraKey.PAY_METHOD);

        signPay = getBooleanExtra(intent, IntentExtraKey.IS_SIGN_PAY);

        long id = getLong(intent, IntentExtraKey.PAY_CALLBACK_ID);
        // An id of -1 means no payment callback.
        callback = id == -1 ? null : MpayManager.getInstance().paymentCallbacks.get(id);
    }

    public PayData2(CommonData common, String uid, String orderId, String payMethod, boolean isPrepay, PaymentCallback callback) {
        super(common, uid, isPrepay);

        this.orderId = orderId;
        this.payMethod = payMethod;
        // Sign pay starts off false and is switched on only through setSignPay.
        signPay = false;
        this.callback = callback;
    }

    public PayData2 setSignPay(boolean signPay) {
        this.signPay = signPay;
        return this;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        putString(bundle, IntentExtraKey.ORDER_ID, orderId);
        // A null payMethod is omitted; signPay is always written.
        if (payMethod != null) {
            putString(bundle, IntentExtraKey.PAY_METHOD, payMethod);
        }
        putBoolean(bundle, IntentExtraKey.IS_SIGN_PAY, signPay);
        if (callback != null) {
            // The callback is registered when the bundle is built, not in the constructor, so the
            // stored id comes from this call.
            putLong(bundle, IntentExtraKey.PAY_CALLBACK_ID, MpayManager.getInstance().paymentCallbacks.register(callback));
        }
    }
}
