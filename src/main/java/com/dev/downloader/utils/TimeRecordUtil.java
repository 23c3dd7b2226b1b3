/*
 * Measures elapsed time per key: mark stores the current millisecond clock in a static map, and
 * get or print report the time since then. The entry is removed afterwards unless the two-argument
 * getConsumedMilSec is told not to.
 */
package com.dev.downloader.utils;

import android.text.TextUtils;

import java.util.HashMap;

public class TimeRecordUtil {

    private static final String TAG = "TimeRecord";
    private static final HashMap<Object, Long> timeMap = new HashMap<>();

    public static void mark(Object key) {
        timeMap.put(key, System.currentTimeMillis());
    }

    /**
     * Keeps an earlier mark instead of restarting it.
     */
    public static void markIfNotExist(Object key) {
        if (!timeMap.containsKey(key)) {
            mark(key);
        }
    }

    /**
     * Example: 12345 ms gives "12s" by integer division, 9000 ms gives "9000ms", and a key with no
     * mark gives "None". The entry is removed, so a second call also gives "None".
     */
    public static String get(Object key) {
        long consumedMilSec = getConsumedMilSec(key);
        if (consumedMilSec < 0) {
            return "None";
        }
        if (consumedMilSec > 10000) {
            return (consumedMilSec / 1000) + "s";
        } else {
            return consumedMilSec + "ms";
        }
    }

    public static long getConsumedMilSec(Object key, boolean isRemove) {
        Long oldTime = isRemove ? timeMap.remove(key) : timeMap.get(key);
        if (oldTime == null) {
            return -1; // 未记录，无效
        } else {
            return System.currentTimeMillis() - oldTime;
        }
    }

    public static long getConsumedMilSec(Object key) {
        return getConsumedMilSec(key, true);
    }

    public static void print(Object key) {
        print(key, null);
    }

    /**
     * Reads through get, so the mark is consumed.
     */
    public static void print(Object key, String msg) {
        if (TextUtils.isEmpty(msg)) {
            LogUtil.i(TAG, key + " consume: " + get(key));
        } else {
            LogUtil.i(TAG, key + " " + msg + ": " + get(key));
        }
    }
}
