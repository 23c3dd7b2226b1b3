/*
 * Holds a single process-wide instance that is created on the first get and dropped by clear.
 * Static access is synchronized on the class, and map access on the instance.
 */
package com.netease.epay.sdk.h5c.storage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value storage the pages of one H5C flow share (setH5CStorage / getH5CStorage); kept in
 * memory and cleared when the flow's controller ends.
 */
public class H5cStorage {
    private static H5cStorage instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized H5cStorage get(Context context) {
        if (instance == null) {
            instance = new H5cStorage();
        }
        return instance;
    }

    /**
     * clear drops only the shared reference: a caller still holding the old instance keeps its
     * values, while the next get starts empty.
     */
    public static synchronized void clear() {
        instance = null;
    }

    /**
     * A null value removes the key instead of storing null, so get returns null both for a removed
     * key and for one that was never set.
     */
    public synchronized void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return values.get(key);
    }
}
