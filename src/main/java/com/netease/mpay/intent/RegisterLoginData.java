/*
 * Carries the register-login page's arguments on top of the auth data: the preferred account, the
 * uid, where the login started, and a MobileLoginInfo. The six MobileLoginInfo fields travel as
 * separate extras and are rebuilt into a new MobileLoginInfo on read. The shared fields use the
 * same keys as AccountLoginData, so either class can read the other's uid, preferred account and
 * login source.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.MobileLoginInfo;

/**
 * Register-login data. MobileLoginInfo fields are flattened into separate bundle keys.
 */
public class RegisterLoginData extends AuthIntentData {
    public String preferAccount;
    public String uid;
    /**
     * Shares AccountLoginData's LoginFrom enum and its ordinal encoding.
     */
    public AccountLoginData.LoginFrom loginFrom;
    public MobileLoginInfo registerInfo;

    public RegisterLoginData(Intent intent) {
        super(intent);
        preferAccount = getString(intent, IntentExtraKey.PREFER_ACCOUNT);
        uid = getString(intent, IntentExtraKey.UID);
        // An out-of-range ordinal falls back to LOGIN through fromOrdinal.
        loginFrom = AccountLoginData.LoginFrom.fromOrdinal(getInt(intent, IntentExtraKey.MOBILE_LOGIN_FROM));
        // Each field is set from its own extra on a new MobileLoginInfo.
        registerInfo = new MobileLoginInfo();
        registerInfo.registered = getBooleanExtra(intent, IntentExtraKey.REGISTED);
        registerInfo.regAgreement = getString(intent, IntentExtraKey.REG_AGREEMENT);
        registerInfo.privacyAgreement = getString(intent, IntentExtraKey.PRIVACY_AGREEMENT);
        registerInfo.priorMode = getInt(intent, IntentExtraKey.PRIOR_MODE);
        registerInfo.smsEnabled = getBooleanExtra(intent, IntentExtraKey.IS_SMS_ENABLE);
        registerInfo.vvcEnabled = getBooleanExtra(intent, IntentExtraKey.IS_VVC_ENABLE);
    }

    public RegisterLoginData(AuthIntentData authData, String preferAccount, String uid, AccountLoginData.LoginFrom loginFrom, MobileLoginInfo info) {
        // The auth part is copied through AuthIntentData's copy constructor, which registers the
        // callback again.
        super(authData);
        this.preferAccount = preferAccount;
        this.uid = uid;
        this.loginFrom = loginFrom;
        // A null info is replaced by an empty MobileLoginInfo.
        registerInfo = info == null ? new MobileLoginInfo() : info;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);

        putString(bundle, IntentExtraKey.PREFER_ACCOUNT, preferAccount);
        putString(bundle, IntentExtraKey.UID, uid);
        // A null loginFrom writes no extra.
        if (loginFrom != null) {
            putInt(bundle, IntentExtraKey.MOBILE_LOGIN_FROM, loginFrom.toOrdinal());
        }
        // Writes all six MobileLoginInfo fields under their own keys, the same ones the Intent
        // constructor reads back.
        if (registerInfo != null) {
            putBoolean(bundle, IntentExtraKey.REGISTED, registerInfo.registered);
            putInt(bundle, IntentExtraKey.PRIOR_MODE, registerInfo.priorMode);
            putBoolean(bundle, IntentExtraKey.IS_VVC_ENABLE, registerInfo.vvcEnabled);
            putBoolean(bundle, IntentExtraKey.IS_SMS_ENABLE, registerInfo.smsEnabled);
            putString(bundle, IntentExtraKey.REG_AGREEMENT, registerInfo.regAgreement);
            putString(bundle, IntentExtraKey.PRIVACY_AGREEMENT, registerInfo.privacyAgreement);
        }
    }
}
