/*
 * Tracks the Wi-Fi hotspot state by listening for the platform's access-point state broadcast and
 * caching whether the last one reported enabled; isEnabled only reads that cache. registerReceiver
 * must run once with a context before the value means anything. Until the first broadcast arrives,
 * the value is false.
 */
package com.netease.ntunisdk.extend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Follows whether the device's Wi-Fi hotspot is on (the platform's hotspot state broadcast). */
public final class HotspotInfo {
    private static final String ACTION_AP_STATE = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String EXTRA_AP_STATE = "wifi_state";
    /** WifiManager.WIFI_AP_STATE_ENABLED */
    private static final int AP_STATE_ENABLED = 13;
    private static final HotspotInfo INSTANCE = new HotspotInfo();

    /**
     * Volatile because the receiver writes it on the main thread while isEnabled can be read from
     * any thread.
     */
    private volatile boolean enabled;
    private boolean registered;

    private HotspotInfo() {
    }

    public static HotspotInfo getInstance() {
        return INSTANCE;
    }

    public synchronized void registerReceiver(Context context) {
        // Registration happens at most once per process; later calls, and calls with null, do
        // nothing.
        if (registered || context == null) {
            return;
        }
        registered = true;
        // Registering on the application context keeps the receiver alive past the calling
        // activity.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0, and every state other than enabled, enabling and
                // disabling included, counts as off.
                enabled = intent.getIntExtra(EXTRA_AP_STATE, 0) == AP_STATE_ENABLED;
            }
        }, new IntentFilter(ACTION_AP_STATE));
    }

    public boolean isEnabled() {
        return enabled;
    }
}
