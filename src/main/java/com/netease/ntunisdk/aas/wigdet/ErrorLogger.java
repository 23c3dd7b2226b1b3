/*
 * Static wrappers over android.util.Log, all under the NtAAS tag, at warning, error, info or debug
 * level.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.util.Log;

/** Log lines of the anti-addiction module, under one tag. */
public final class ErrorLogger {
    private static final String TAG = "NtAAS";

    private ErrorLogger() {
    }

    /**
     * Warning level, while error logs the same text at error level.
     */
    public static void logError(Throwable t) {
        Log.w(TAG, "error", t);
    }

    public static void error(Throwable t) {
        Log.e(TAG, "error", t);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(Throwable t) {
        Log.w(TAG, String.valueOf(t), t);
    }

    /**
     * The tag argument is joined straight onto msg with no separator and acts as a message prefix.
     */
    public static void debug(String tag, String msg) {
        Log.d(TAG, tag + msg);
    }

    public static void logValue(String name, Object value) {
        Log.i(TAG, name + ": " + value);
    }
}
