/*
 * Adds the prefill account and uid of the mobile-entry pages to AuthIntentData. fillBundle writes
 * them under PREFER_ACCOUNT and UID, and the Intent constructor reads them back from the same
 * keys, so the two must change together.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * Data of the mobile-entry pages (login types 7 and 14): the account to prefill and the uid it
 * belongs to, on top of AuthIntentData.
 */
public class EnterMobileIntent extends AuthIntentData {
    public String preferAccount;
    public String uid;

    public EnterMobileIntent(AuthIntentData data, String preferAccount, String uid) {
        super(data);
        this.preferAccount = preferAccount;
        this.uid = uid;
    }

    public EnterMobileIntent(Intent intent) {
        super(intent);
        preferAccount = getString(intent, IntentExtraKey.PREFER_ACCOUNT);
        uid = getString(intent, IntentExtraKey.UID);
    }

    /** The auth data the next page of the mobile login goes on with. */
    public AuthIntentData getPreferAccount() {
        // Returns this object itself, typed as AuthIntentData, not the preferAccount string.
        return this;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        putString(bundle, IntentExtraKey.PREFER_ACCOUNT, preferAccount);
        putString(bundle, IntentExtraKey.UID, uid);
    }
}
