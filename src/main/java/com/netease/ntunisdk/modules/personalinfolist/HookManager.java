/*
 * Static pass-throughs that send activity launches and Wi-Fi connection reads through one class;
 * each forwards to the platform call unchanged.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The one place the SDKs start other apps' screens and read personal device data (Wi-Fi), so that these
 * uses can be listed; each call does what the platform call does.
 */
public final class HookManager {
    private HookManager() {
    }

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        // A null manager, as when the Wi-Fi service is unavailable, gives null instead of
        // throwing.
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }
}
