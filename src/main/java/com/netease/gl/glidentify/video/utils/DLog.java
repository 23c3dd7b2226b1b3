/*
 * Debug logger whose output stays off until enableLog() is called; the switch is process-wide and
 * nothing shown turns it back off.
 */
package com.netease.gl.glidentify.video.utils;

import android.util.Log;

/** Log of the identify SDK: debug lines only after enableLog(). */
public class DLog {
    private static boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d("GLIdentify." + tag, msg);
    }
}
