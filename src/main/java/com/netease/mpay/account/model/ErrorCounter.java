/*
 * Counts errors that arrive close together and persists the count and the last error time under
 * named keys.
 */
package com.netease.mpay.account.model;

import java.util.HashMap;

public class ErrorCounter extends KeyedRecord {

    public long lastErrorTime;
    public int errorCount;

    /**
     * The window is measured from the previous error, not the first, because lastErrorTime moves
     * on every call. Example with intervalMillis 60000: errors at 1000 and 50000 give count 2; a
     * next error at 120000 is 70000 later, so the count restarts at 1. A first call on a fresh
     * counter sees a gap of 0 and counts 1.
     */
    public void recordError(long curTimestamp, long intervalMillis) {
        if (lastErrorTime <= 0) {
            lastErrorTime = curTimestamp;
        }

        if (curTimestamp - lastErrorTime <= intervalMillis) {
            errorCount++;
        } else {
            lastErrorTime = 0;
            errorCount = 1;
        }
        lastErrorTime = curTimestamp;
    }

    @Override
    void toMap(HashMap<String, String> target) {
        putLong(target, "last_error_time", lastErrorTime);
        putInt(target, "error_count", errorCount);

    }

    @Override
    void fromMap(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        lastErrorTime = optLong(src, "last_error_time", 0L);
        errorCount = optInt(src, "error_count", 0);
    }

}
