/*
 * Auth data for a login run in the background: a load action string plus a
 * BackgroundAuthenticationCallback kept in MpayManager's backgroundAuthCallbacks registry and
 * passed by id. The building constructor gives the base no auth callback, no designated uid and no
 * guest bind.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.BackgroundAuthenticationCallback;
import com.netease.mpay.MpayManager;

public class BackgroundAuthData extends AuthIntentData {
    public BackgroundAuthenticationCallback backgroundCallback;
    public String loginLoadAction;

    public BackgroundAuthData(Intent intent) {
        super(intent);
        loginLoadAction = getString(intent, IntentExtraKey.LOGIN_LOAD_ACTION);
        long id = getLong(intent, IntentExtraKey.BACKGROUND_AUTH_CALLBACK_ID);
        // An id of -1 means no background callback was passed.
        backgroundCallback = id != -1 ? MpayManager.getInstance().backgroundAuthCallbacks.get(id) : null;
    }

    public BackgroundAuthData(CommonData common, String loginLoadAction,
                              BackgroundAuthenticationCallback callback) {
        super(common, null, null, false);
        this.loginLoadAction = loginLoadAction;
        this.backgroundCallback = callback;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        // Writes only the load action and the background callback id. Registration happens here,
        // so each call with a callback registers it and writes the id that call returns.
        putString(bundle, IntentExtraKey.LOGIN_LOAD_ACTION, loginLoadAction);
        if (backgroundCallback != null) {
            long id = MpayManager.getInstance().backgroundAuthCallbacks.register(backgroundCallback);
            putLong(bundle, IntentExtraKey.BACKGROUND_AUTH_CALLBACK_ID, id);
        }
    }
}
