/*
 * Carries login request fields (preferred account, reason, uid and a LoginAction) on top of the
 * auth data from AuthIntentData. fillBundle writes them into a Bundle and the Intent constructor
 * reads them back. The action travels as its enum ordinal, so the order of the LoginAction
 * constants must stay the same on both sides.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class LoginData extends AuthIntentData {

    public enum LoginAction {
        DEFAULT,
        ONLY_SHOW_LOGIN_UI,
    }

    public String preferAccount;
    public String reason;
    public String uid;
    public LoginAction action;

    public LoginData(AuthIntentData data, String preferAccount, String reason, String uid, LoginAction action) {
        super(data);
        this.preferAccount = preferAccount;
        this.reason = reason;
        this.uid = uid;
        this.action = action;
    }

    public LoginData(Intent intent) {
        super(intent);
        this.preferAccount = getString(intent, IntentExtraKey.PREFER_ACCOUNT);
        this.reason = getString(intent, IntentExtraKey.REASON);
        this.uid = getString(intent, IntentExtraKey.UID);
        int actionIndex = getInt(intent, IntentExtraKey.ACTION);
        // An ordinal outside 0..1, negative ones included, throws on the array index and falls
        // back to DEFAULT; for example, 5 yields DEFAULT.
        try {
            action = LoginAction.values()[actionIndex];
        } catch (IndexOutOfBoundsException e) {
            action = LoginAction.DEFAULT;
        }
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        putString(bundle, IntentExtraKey.PREFER_ACCOUNT, preferAccount);
        putString(bundle, IntentExtraKey.REASON, reason);
        putString(bundle, IntentExtraKey.UID, uid);
        // A null action is written as 0, which reads back as DEFAULT.
        putInt(bundle, IntentExtraKey.ACTION, action != null ? action.ordinal() : 0);
    }
}
