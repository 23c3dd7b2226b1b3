/*
 * Face SDK logger. Debug lines depend on a process-wide switch, while error lines from e() are
 * written whether or not logging was enabled.
 */
package com.netease.glfacedetect.video.utils;

import android.util.Log;

/** Log of the face SDK: debug lines only after enableLog(). */
public class DLog {
    private static boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d("GLFace." + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e("GLFace." + tag, msg);
    }
}
