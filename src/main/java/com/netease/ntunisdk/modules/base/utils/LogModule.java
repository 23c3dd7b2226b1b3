/*
 * Logging gate: debug lines reach the Android log only while isDebug is true, and info lines
 * always do.
 */
package com.netease.ntunisdk.modules.base.utils;

import android.util.Log;

public final class LogModule {
    public static boolean isDebug = false;

    private LogModule() {
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
