/*
 * Provides debug-only logging that prefixes tags with "Sli/" and writes through UniSdkUtils.
 * Nothing is logged unless UniSdkUtils.isDebug is set, and errors raised while logging are
 * swallowed.
 */
package com.netease.ntunisdk.switchlaunchicon;

import com.netease.ntunisdk.base.UniSdkUtils;

public class SliLogger {

    public static final String TAG_PREFIX = "Sli/";

    public static void debug(String tag, String method, Object... message) {
        if (!isDebug()) return;
        try {
            // Message parts are joined with no separator, so ("switched: ", true) becomes
            // "switched: true".
            String msg = joinArgs(message);
            UniSdkUtils.d(TAG_PREFIX + tag, method + " -> " + msg);
        } catch (Exception ignored) {
        }
    }

    public static void error(String tag, String method, Throwable e) {
        if (!isDebug()) return;
        try {
            // The stack trace goes to standard error only in debug mode, before the one-line log
            // entry.
            e.printStackTrace();
            UniSdkUtils.e(TAG_PREFIX + tag, method + " -> " + e);
        } catch (Exception ignored) {
        }
    }

    public static boolean isDebug() {
        return UniSdkUtils.isDebug;
    }

    public static String joinArgs(Object[] args) {
        // Null or empty args give "", and null elements are appended as "null".
        if (args == null || args.length == 0) return "";
        final StringBuilder builder = new StringBuilder();
        for (Object reason : args) {
            builder.append(reason);
        }
        return builder.toString();
    }
}
