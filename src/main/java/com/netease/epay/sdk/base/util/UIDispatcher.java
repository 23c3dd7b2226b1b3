/*
 * Posts runnables to one main-looper handler, optionally delayed. A tagged post carries the tag as
 * its token, so cancelAll can remove it.
 */
package com.netease.epay.sdk.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread; work posted for a tag can be dropped with cancelAll(tag).
 */
public class UIDispatcher {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Object tag, Runnable runnable) {
        runOnUiThread(tag, runnable, 0);
    }

    public static void runOnUiThread(Object tag, Runnable runnable, long delayMillis) {
        if (tag == null) {
            HANDLER.postDelayed(runnable, delayMillis);
        } else {
            // postAtTime with a token needs an absolute uptime, so the delay is added to now, e.g.
            // 500 ms at uptime 10000 becomes 10500.
            HANDLER.postAtTime(runnable, tag, android.os.SystemClock.uptimeMillis() + delayMillis);
        }
    }

    public static void cancelAll(Object tag) {
        if (tag != null) {
            HANDLER.removeCallbacksAndMessages(tag);
        }
    }
}
