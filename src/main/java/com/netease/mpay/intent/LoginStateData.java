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

    @Override
    protected void fillBundle(Bundle b) {
        super.fillBundle(b);
        putBoolean(b, IntentExtraKey.IS_LOGIN, isLogin);
    }
}
