/*
 * Helpers shared across the SDK for agent keys, for logging under one tag and for server-corrected
 * time.
 */
package com.netease.mcount.util;

import android.os.SystemClock;
import android.util.Log;

import com.netease.mcount.core.AppConfig2;

public class LogUtil2 {
    private static final String TAG = "MCount";

    /** One key per appKey/appSecret pair; ends with the secret, which getMainInst matches on. */
    public static String makeKey(String appKey, String appSecret) {
        return appKey + "_" + appSecret;
    }

    public static void logDebug(String appKey, String appSecret, String message) {
        // Debug lines print only for agents whose AppConfig2 has debugMode set; the config is
        // looked up on every call.
        if (AppConfig2.getInstance(appKey, appSecret).debugMode) {
            Log.d(TAG, message);
        }
    }

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }

    public static void logWarn(String message) {
        Log.w(TAG, message);
    }

    /**
     * Device time moved by the server offset: the corrected time taken at the last sync plus the
     * monotonic time elapsed since; plain device time before any sync.
     */
    public static long getCorrectedTime() {
        if (AppConfig2.syncElapsedRealtime <= 0 && AppConfig2.correctedTimeMillis <= 0) {
            return System.currentTimeMillis();
        }
        // Example: a sync that left correctedTimeMillis at 1,000,000 and syncElapsedRealtime at
        // 5,000, read at elapsedRealtime 8,000, returns 1,003,000; later changes to the device
        // clock do not affect it.
        return AppConfig2.correctedTimeMillis + (SystemClock.elapsedRealtime() - AppConfig2.syncElapsedRealtime);
    }
}
