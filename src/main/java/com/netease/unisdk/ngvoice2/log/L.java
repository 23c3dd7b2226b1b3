/*
 * Static logging helper that prefixes every tag with "ngvoice.", drops debug lines unless switched
 * on, and formats messages in the style of String.format.
 */
package com.netease.unisdk.ngvoice2.log;

import android.util.Log;

/** Log wrapper of the voice SDK: debug lines only after setDebug(true); arguments as in String.format. */
public class L {
    /**
     * A process-wide switch shared by all callers; it stays off until setDebug(true), so d() costs
     * only this check.
     */
    private static boolean debug = false;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void d(String tag, String msg, Object... args) {
        if (debug) Log.d("ngvoice." + tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e("ngvoice." + tag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        // With no arguments the message is returned as it is, so a lone % in it cannot throw.
        if (args == null || args.length == 0) return msg;
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }
}
