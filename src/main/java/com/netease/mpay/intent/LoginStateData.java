package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * Adds the IS_LOGIN flag on top of the auth fields. The parent's extras are written first.
 */
public class LoginStateData extends AuthIntentData {

    public boolean isLogin;

    public LoginStateData(Intent data) {
        super(data);
        isLogin = getBooleanExtra(data, IntentExtraKey.IS_LOGIN);
    }

    public LoginStateData(AuthIntentData data, boolean isLogin) {
        super(data);
        this.isLogin = isLogin;
    }

    /**
     * The auth data the pages this one opens log in with: the same game and bind flags without
     * the callback, which this page answers itself once their result comes back.
     */
    public AuthIntentData getLaunchData() {
        return withoutCallback();
    }

    @Override
    protected void fillBundle(Bundle b) {
        super.fillBundle(b);
        putBoolean(b, IntentExtraKey.IS_LOGIN, isLogin);
    }
}
