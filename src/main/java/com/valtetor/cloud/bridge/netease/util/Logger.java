/*
 * Debug messages reach android.util.Log only when BuildConfig.DEBUG is true, while errors are
 * logged in every build. The shorter forms use the HmBridge tag.
 */
package com.valtetor.cloud.bridge.netease.util;

import android.util.Log;

import com.valtetor.cloud.bridge.netease.BuildConfig;

/** Debug logging of the bridge, on only in debug builds; errors always. */
public class Logger {
    private static final String TAG = "HmBridge";

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.d(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
