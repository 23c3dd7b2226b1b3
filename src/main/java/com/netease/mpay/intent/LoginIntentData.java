/*
 * Carries the set-password page's user id, number, login token, cancel flag and starting point
 * across an intent, and turns the page's end into a login result. fillBundle and the Intent
 * constructor must agree on the keys UID, RELATED_MOBILE, TOKEN, FORCE_SET_PASS and
 * MOBILE_LOGIN_FROM. returnResult with a token looks the user up in the game's stored accounts and
 * sends either a LoginResult2 or a LoginCancelResult through dispatchResult.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;

/**
 * Data of the set-password page: the user, the number, the login token (account), whether leaving
 * the page cancels the login, and where the flow was started from.
 */
public class LoginIntentData extends AuthIntentData {
    public String userId;
    public String mobile;
    public String account;
    public boolean forceCancel;
    public AccountLoginData.LoginFrom loginFrom;

    public LoginIntentData(AuthIntentData data, String userId, String mobile, String account, boolean forceCancel,
                           AccountLoginData.LoginFrom loginFrom) {
        super(data);
        this.userId = userId;
        this.mobile = mobile;
        this.account = account;
        this.forceCancel = forceCancel;
        this.loginFrom = loginFrom;
    }

    public LoginIntentData(Intent intent) {
        super(intent);
        userId = getString(intent, IntentExtraKey.UID);
        mobile = getString(intent, IntentExtraKey.RELATED_MOBILE);
        account = getString(intent, IntentExtraKey.TOKEN);
        forceCancel = getBooleanExtra(intent, IntentExtraKey.FORCE_SET_PASS);
        // loginFrom travels as an ordinal int, and fromOrdinal turns it back.
        loginFrom = AccountLoginData.LoginFrom.fromOrdinal(getInt(intent, IntentExtraKey.MOBILE_LOGIN_FROM));
    }

    /** Hands the stored account with this login token back as the login result (a cancel if it is gone). */
    public void returnResult(Activity activity, String token) {
        PayConfigLoader store = new PayConfigLoader(activity, getGameId());
        LoginAccount stored = store.accounts().find(userId);
        DeviceInfo device = store.devices().get();
        // A null token accepts any stored account of this user; otherwise it must equal the stored
        // login token. Stored "t1" with token "t2" gives a cancel.
        boolean same = stored != null && (token == null || token.equals(stored.account));
        // A missing device record also turns the result into a cancel.
        returnResult(activity, same && device != null ? new LoginResult2(device.deviceId, stored) : new LoginCancelResult());
    }

    public void returnResult(Activity activity, ActivityResult result) {
        dispatchResult(activity, result);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        putString(bundle, IntentExtraKey.UID, userId);
        putString(bundle, IntentExtraKey.RELATED_MOBILE, mobile);
        putString(bundle, IntentExtraKey.TOKEN, account);
        putBoolean(bundle, IntentExtraKey.FORCE_SET_PASS, forceCancel);
        // A null loginFrom writes no key at all, so the reader gets whatever getInt returns for an
        // absent key.
        if (loginFrom != null) {
            putInt(bundle, IntentExtraKey.MOBILE_LOGIN_FROM, loginFrom.toOrdinal());
        }
    }
}
