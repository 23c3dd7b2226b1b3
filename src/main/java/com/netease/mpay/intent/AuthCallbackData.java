/*
 * Holds the common intent data plus an authentication callback that cannot itself travel in an
 * Intent. The callback is registered in MpayManager's authCallbacks, only its id goes into the
 * bundle, and the receiving side looks it up again by that id.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayManager;

public class AuthCallbackData extends IntentData {
    public AuthenticationCallback callback;
    public long callbackId;

    public AuthCallbackData(Intent intent) {
        super(intent);
        callbackId = getLong(intent, IntentExtraKey.AUTH_CALLBACK_ID);
        // An id of -1 means no callback was registered, so callback stays null.
        callback = callbackId == -1 ? null : MpayManager.getInstance().authCallbacks.get(callbackId);
    }

    public AuthCallbackData(CommonData common, AuthenticationCallback callback) {
        super(common);

        callbackId = callback == null ? -1 : MpayManager.getInstance().authCallbacks.register(callback);
        this.callback = callback;
    }

    /** The key the pages look the logged-in account up by, as AuthIntentData.getUid does. */
    public String getUid() {
        return getUserType();
    }

    public CommonData getBaseData() {
        return getCommonData();
    }

    public MpayConfig getSdkParams() {
        return getMpayConfig();
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        // Only the callback id is written here, and an id of -1 is left out.
        if (callbackId != -1) {
            bundle.putLong(IntentExtraKey.AUTH_CALLBACK_ID.ordinalText(), callbackId);
        }
    }
}
