/*
 * Carries the SMS verify page's user id, shown number and cancel flag across an intent under UID,
 * RELATED_MOBILE and MOBILE_LOGIN_VERIFY_STATUS, and answers with the user's stored account. Both
 * lookup methods read the game's accounts through PayConfigLoader; getLoginToken uses the SDK-wide
 * context, while returnResult uses the given activity.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.context.SdkContext;

/**
 * Data of the SMS verify page: the user to verify (account), the number shown and whether leaving
 * the page cancels the login (forceCancel) instead of handing the account back.
 */
public class MobileVerifyIntent extends AuthIntentData {
    public String account;
    public String mobile;
    public boolean forceCancel;

    public MobileVerifyIntent(AuthIntentData data, String userId, String mobile, boolean forceCancel) {
        super(data);
        // The userId argument is kept in the field named account.
        this.account = userId;
        this.mobile = mobile;
        this.forceCancel = forceCancel;
    }

    public MobileVerifyIntent(Intent intent) {
        super(intent);
        account = getString(intent, IntentExtraKey.UID);
        mobile = getString(intent, IntentExtraKey.RELATED_MOBILE);
        // Read from the same key fillBundle writes it to.
        forceCancel = getBooleanExtra(intent, IntentExtraKey.MOBILE_LOGIN_VERIFY_STATUS);
    }

    /** The login token kept for the user being verified, or null. */
    public String getLoginToken() {
        // Looks up by the user id held in account.
        LoginAccount stored = new PayConfigLoader(SdkContext.getInstance().getContext(), getGameId()).accounts().find(account);
        return stored != null ? stored.account : null;
    }

    /** Hands the stored account of this user back as the login result (a cancel if it is gone). */
    public void returnResult(Activity activity, String userId) {
        PayConfigLoader store = new PayConfigLoader(activity, getGameId());
        LoginAccount stored = store.accounts().find(userId);
        DeviceInfo device = store.devices().get();
        // Unlike LoginIntentData, no token is compared: any stored account for userId counts, as
        // long as a device record exists; otherwise the page ends with LoginCancelResult.
        returnResult(activity, stored != null && device != null ? new LoginResult2(device.deviceId, stored) : new LoginCancelResult());
    }

    public void returnResult(Activity activity, ActivityResult result) {
        dispatchResult(activity, result);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        putString(bundle, IntentExtraKey.UID, account);
        putString(bundle, IntentExtraKey.RELATED_MOBILE, mobile);
        putBoolean(bundle, IntentExtraKey.MOBILE_LOGIN_VERIFY_STATUS, forceCancel);
    }
}
