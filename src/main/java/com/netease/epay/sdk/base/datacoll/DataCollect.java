/*
 * Buffers JSON data points in one static list guarded by the class lock; every append checks the
 * length, and a full batch is flushed at once.
 */
package com.netease.epay.sdk.base.datacoll;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of data points, sent in batches of the configured length.
 */
public class DataCollect {
    private static final List<JSONObject> QUEUE = new ArrayList<>();
    private static int maxLength = 6;

    public static void config(int length) {
        // Zero or negative lengths are ignored; e.g. with the default 6, the sixth append triggers
        // flush and the list starts empty again.
        maxLength = length > 0 ? length : maxLength;
    }

    public static synchronized void append(JSONObject point) {
        if (point == null) {
            return;
        }
        QUEUE.add(point);
        // flush takes the same class lock, which append already holds, so it runs inside this
        // call.
        if (QUEUE.size() >= maxLength) {
            flush();
        }
    }

    /** Ends the batch. This build names no collector address, so the points are dropped. */
    public static synchronized void flush() {
        QUEUE.clear();
    }

    /** Sends the points a former run left on disk; this collector keeps none there. */
    public static void uploadDiskDps() {
    }

    static synchronized int size() {
        return QUEUE.size();
    }
}
