/*
 * Extends the shared auth intent data with one access token. The token is read from an Intent's
 * extras or copied alongside existing auth data, and is written to a bundle after the parent's own
 * extras.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class AccessTokenData extends AuthIntentData {

    public String accessToken;

    public AccessTokenData(Intent data) {
        super(data);
        accessToken = getString(data, IntentExtraKey.ACCESS_TOKEN);
    }

    public AccessTokenData(AuthIntentData data, String accessToken) {
        super(data);
        this.accessToken = accessToken;
    }

    @Override
    protected void fillBundle(Bundle b) {
        super.fillBundle(b);

        putString(b, IntentExtraKey.ACCESS_TOKEN, accessToken);
    }

}
