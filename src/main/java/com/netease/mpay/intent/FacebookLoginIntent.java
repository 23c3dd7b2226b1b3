/*
 * Adds the Facebook account id to AuthIntentData; fillBundle saves it under UID and the Intent
 * constructor reads it back. nickname is never put into the bundle, so it does not survive an
 * intent. Both constructors copy bindMode from guestBind after super has set it.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.login2.BaseLoginTask;

/**
 * Data of the Facebook login page: the account expected (accountId) and the nickname Facebook
 * gives once signed in; bindMode is set when a guest is being bound.
 */
public class FacebookLoginIntent extends AuthIntentData {
    public String accountId;
    public String nickname;
    public boolean bindMode;

    public FacebookLoginIntent(AuthIntentData data, String accountId) {
        super(data);
        this.accountId = accountId;
        this.bindMode = guestBind;
    }

    public FacebookLoginIntent(Intent intent) {
        super(intent);
        accountId = getString(intent, IntentExtraKey.UID);
        bindMode = guestBind;
    }

    public String getUid() {
        // Returns AuthIntentData's designatedUid, not accountId.
        return designatedUid;
    }

    public BaseLoginTask.LoginOptions getConfig() {
        return createAuthParam();
    }

    public void finishWithResult(Activity activity, ActivityResult result) {
        // Only forwards to dispatchResult.
        dispatchResult(activity, result);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        putString(bundle, IntentExtraKey.UID, accountId);
    }
}
