/*
 * Auth data for a Doulink authorization: the auth payload string plus a ScanCodeCallback held in
 * MpayManager's extraCallbacks registry and passed by id. The building constructor gives the base
 * no auth callback, so only the scan-code callback is carried for reporting back.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayManager;
import com.netease.mpay.callback.ScanCodeCallback;

public class DoulinkAuthData extends AuthIntentData {
    public String doulinkAuthData;
    public ScanCodeCallback doulinkCallback;
    public long doulinkCallbackId;

    public DoulinkAuthData(Intent intent) {
        super(intent);
        doulinkAuthData = getString(intent, IntentExtraKey.DOULINK_AUTH_DATA);
        doulinkCallbackId = getLong(intent, IntentExtraKey.DOULINK_AUTH_CALLBACK_ID);
        // An id of -1 means no scan-code callback was registered.
        doulinkCallback = doulinkCallbackId == -1 ? null : MpayManager.getInstance().extraCallbacks.get(doulinkCallbackId);
    }

    public DoulinkAuthData(CommonData common, ScanCodeCallback callback, String doulinkAuthData) {
        super(common, null, null, false);
        this.doulinkAuthData = doulinkAuthData;
        doulinkCallbackId = callback == null ? -1 : MpayManager.getInstance().extraCallbacks.register(callback);
        doulinkCallback = callback;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        // Base extras are written first; the Doulink callback id is added only when a callback was
        // registered.
        super.fillBundle(bundle);

        putString(bundle, IntentExtraKey.DOULINK_AUTH_DATA, doulinkAuthData);
        if (doulinkCallbackId != -1) {
            bundle.putLong(IntentExtraKey.DOULINK_AUTH_CALLBACK_ID.ordinalText(), doulinkCallbackId);
        }
    }
}
