/*
 * Eager singleton that takes account, role, activation and payment events. Each method writes one
 * debug log line under a fixed tag and discards its arguments. No setup is needed, and the methods
 * can be called in any order.
 */
package com.netease.ntunisdk.netease_douyinlink.ttgame;

import android.util.Log;

/**
 * Account, role, activity and pay events for the Douyin game data link. The link's SDK is not shipped in
 * this app, so no event is sent: each is logged and reported as not sent.
 */
public final class DataLink {
    private static final String TAG = "UniSDK DataLink";
    private static final DataLink INSTANCE = new DataLink();

    private DataLink() {
    }

    public static DataLink getInst() {
        // Every caller gets the same instance, created when the class loads.
        return INSTANCE;
    }

    public void onAccountRegister(String gameUserId) {
        Log.d(TAG, "onAccountRegister not sent: no data link");
    }

    public void onAccountLogin(String gameUserId, long loginTimeSeconds) {
        Log.d(TAG, "onAccountLogin not sent: no data link");
    }

    public void onRoleRegister(String gameUserId, String roleId) {
        Log.d(TAG, "onRoleRegister not sent: no data link");
    }

    public void onRoleLogin(String gameUserId, String roleId, long loginTimeSeconds) {
        Log.d(TAG, "onRoleLogin not sent: no data link");
    }

    public void onGameActive() {
        Log.d(TAG, "onGameActive not sent: no data link");
    }

    /** False: the pay event was not sent. */
    public boolean onPay(String gameUserId, String roleId, String orderId, long priceCent, String productId,
                         String productName, String orderExtra) {
        Log.d(TAG, "onPay not sent: no data link");
        // Always false, so a caller that checks the result sees every payment event as unsent.
        return false;
    }
}
