/*
 * Adds the switch-account and fallback-to-guest flags to AuthIntentData. fillBundle saves them
 * under SELECT_NEW_ACCOUNT and TRY_TOKEN_IF_FAILED, and the Intent constructor reads them from the
 * same keys. bindMode is never written to the bundle; both constructors copy it from guestBind, so
 * it follows whatever super restored.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.login2.BaseLoginTask;

/**
 * Data of the Google sign-in page: whether to sign out first to pick another account
 * (switchAccount) and whether a stored guest may log in when Google is unavailable
 * (fallbackToGuest); bindMode is set when a guest is being bound.
 */
public class GoogleLoginIntent extends AuthIntentData {
    public boolean switchAccount;
    public boolean fallbackToGuest;
    public boolean bindMode;

    public GoogleLoginIntent(AuthIntentData data, boolean switchAccount, boolean fallbackToGuest) {
        super(data);
        this.switchAccount = switchAccount;
        this.fallbackToGuest = fallbackToGuest;
        this.bindMode = guestBind;
    }

    public GoogleLoginIntent(Intent intent) {
        super(intent);
        switchAccount = getBooleanExtra(intent, IntentExtraKey.SELECT_NEW_ACCOUNT);
        fallbackToGuest = getBooleanExtra(intent, IntentExtraKey.TRY_TOKEN_IF_FAILED);
        bindMode = guestBind;
    }

    public String getUid() {
        // Returns AuthIntentData's designatedUid.
        return designatedUid;
    }

    public BaseLoginTask.LoginOptions getConfig() {
        // Delegates to createAuthParam.
        return createAuthParam();
    }

    public void finishWithResult(Activity activity, ActivityResult result) {
        // Only forwards to dispatchResult.
        dispatchResult(activity, result);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        putBoolean(bundle, IntentExtraKey.SELECT_NEW_ACCOUNT, switchAccount);
        putBoolean(bundle, IntentExtraKey.TRY_TOKEN_IF_FAILED, fallbackToGuest);
    }
}
