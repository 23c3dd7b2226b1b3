/*
 * Uses the same fields and keys as SignMethodPayData: the polling interval and timeout from
 * PollingData plus a sign method and an order id. super.fillBundle writes the polling values
 * before this class adds SIGN_METHOD and ORDER_ID, and the Intent constructor reads them back in
 * the same split.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.SignMethodsResp;

public class SignMethodWaitData extends PollingData {

    public SignMethodsResp.SignMethod signMethod;
    public String orderId;

    public SignMethodWaitData(CommonData data, long pollingInterval , long pollingTimeout , SignMethodsResp.SignMethod signMethod, String orderId) {
        super(data , pollingInterval , pollingTimeout);
        this.signMethod = signMethod;
        this.orderId = orderId;
    }

    public SignMethodWaitData(Intent intent) {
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
