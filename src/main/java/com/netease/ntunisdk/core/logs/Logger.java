/*
 * Keeps one process-wide debug flag, false until init reads FLAG_DEBUGGABLE from the app's
 * ApplicationInfo.
 */
package com.netease.ntunisdk.core.logs;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Log switch of the SDK modules: on when the app is built debuggable. */
public final class Logger {
    private static volatile boolean debug = false;

    private Logger() {
    }

    public static void init(Context context) {
        if (context == null) {
            // A null context leaves the flag as it was.
            return;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // Every later init overwrites the flag.
        debug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug;
    }
}
