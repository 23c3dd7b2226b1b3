/*
 * Adds a sign method and an order id to the polling values of PollingData. fillBundle writes the
 * parent's values first through super.fillBundle and then its own two keys. The Intent constructor
 * reads those two keys back after the parent constructor has read the polling values.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.SignMethodsResp;

public class SignMethodPayData extends PollingData {

    public SignMethodsResp.SignMethod signMethod;
    public String orderId;

    public SignMethodPayData(CommonData data, long pollingInterval , long pollingTimeout , SignMethodsResp.SignMethod signMethod, String orderId) {
        super(data , pollingInterval , pollingTimeout);
        this.signMethod = signMethod;
        this.orderId = orderId;
    }

    public SignMethodPayData(Intent intent) {
        super(intent);
        signMethod = getParcelable(intent, IntentExtraKey.SIGN_METHOD);
        orderId = getString(intent, IntentExtraKey.ORDER_ID);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        putParcelable(bundle, IntentExtraKey.SIGN_METHOD, signMethod);
        putString(bundle, IntentExtraKey.ORDER_ID, orderId);
    }
}
