/*
 * Carries the account-login page's arguments (preferred account, uid, where the login started and
 * three account flags) on top of the auth data. It reads them from an Intent and writes them back
 * in fillBundle under the same keys. The three AccountInfo booleans travel as separate extras and
 * are rebuilt into a new AccountInfo on read.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.AccountInfo;

public class AccountLoginData extends AuthIntentData {
    public String preferAccount;
    public String uid;
    public LoginFrom loginFrom;
    public AccountInfo accountInfo;

    public AccountLoginData(Intent intent) {
        super(intent);
        preferAccount = getString(intent, IntentExtraKey.PREFER_ACCOUNT);
        uid = getString(intent, IntentExtraKey.UID);
        // The stored number goes through fromOrdinal, so a value outside the enum becomes LOGIN
        // instead of throwing.
        loginFrom = LoginFrom.fromOrdinal(getInt(intent, IntentExtraKey.MOBILE_LOGIN_FROM));
        accountInfo = new AccountInfo(
                getBooleanExtra(intent, IntentExtraKey.REGISTED),
                getBooleanExtra(intent, IntentExtraKey.FORCE_SMS),
                getBooleanExtra(intent, IntentExtraKey.PREFER_SMS)
        );
    }

    public AccountLoginData(AuthIntentData authData, String preferAccount, String uid, LoginFrom loginFrom, AccountInfo accountInfo) {
        super(authData);

        this.preferAccount = preferAccount;
        this.uid = uid;
        this.loginFrom = loginFrom;
        // A null accountInfo becomes one with all three flags false, so later code can read its
        // fields without a null check.
        this.accountInfo = accountInfo == null ? new AccountInfo(false, false, false) : accountInfo;
    }

    public AccountLoginData(AccountLoginData accountData) {
        // The auth part goes through the AuthIntentData copy constructor, which registers the
        // callback again under a new id.
        super(accountData);

        preferAccount = accountData.preferAccount;
        uid = accountData.uid;
        loginFrom = accountData.loginFrom;
        // The same AccountInfo object is shared with the source, not duplicated.
        accountInfo = accountData.accountInfo;
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);

        putString(bundle, IntentExtraKey.PREFER_ACCOUNT, preferAccount);
        putString(bundle, IntentExtraKey.UID, uid);
        // A null loginFrom writes no extra at all, and a null accountInfo writes none of the three
        // flags.
        if (loginFrom != null) {
            putInt(bundle, IntentExtraKey.MOBILE_LOGIN_FROM, loginFrom.toOrdinal());
        }
        if (accountInfo != null) {
            putBoolean(bundle, IntentExtraKey.REGISTED, accountInfo.registered);
            putBoolean(bundle, IntentExtraKey.FORCE_SMS, accountInfo.forceSms);
            putBoolean(bundle, IntentExtraKey.PREFER_SMS, accountInfo.preferSms);
        }
    }

    public enum LoginFrom {
        LOGIN, PREPAY, USER_CENTER;

        /**
         * Any failure of the index, such as 5 or -1 for this three-value enum, yields LOGIN.
         */
        public static LoginFrom fromOrdinal(int ordinal) {
            try {
                return LoginFrom.values()[ordinal];
            } catch (Exception e) {
                return LOGIN;
            }
        }

        public int toOrdinal() {
            return ordinal();
        }
    }

}
