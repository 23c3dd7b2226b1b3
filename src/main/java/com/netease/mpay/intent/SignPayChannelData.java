/*
 * Passes a SignPayChannelCallback through an Intent as an id. fillBundle registers the callback
 * with MpayManager's signPayCallbacks, or writes -1 when there is none. The Intent constructor
 * maps -1 back to null and resolves any other id through get.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayManager;
import com.netease.mpay.pay.signpay.SignPayChannelCallback;

public class SignPayChannelData extends IntentData {
    public SignPayChannelCallback signPayCallback;

    public SignPayChannelData(CommonData data, SignPayChannelCallback signPayCallback) {
        super(data);
        this.signPayCallback = signPayCallback;
    }

    public SignPayChannelData(Intent intent) {
        super(intent);
        long callbackId = getLong(intent, IntentExtraKey.SIGN_PAY_CHANNEL_CALLBACK);
        signPayCallback = callbackId == -1 ? null : MpayManager.getInstance().signPayCallbacks.get(callbackId);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        putLong(bundle, IntentExtraKey.SIGN_PAY_CHANNEL_CALLBACK, signPayCallback != null ? MpayManager.getInstance().signPayCallbacks.register(signPayCallback) : -1);
    }
}
