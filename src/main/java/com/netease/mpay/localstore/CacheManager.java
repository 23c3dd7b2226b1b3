/*
 * Keeps one CacheManager per store name in a static map for the whole process, each holding
 * records by key. get loads a missing key once through the loader and keeps the result, even null,
 * so the loader is not called again for it until put replaces the value.
 */
package com.netease.mpay.localstore;

import java.util.HashMap;

/**
 * In-memory copies of a store's records, one cache per store name: a record is loaded once and
 * then served from memory until it is put again.
 */
public class CacheManager {
    private static final HashMap<String, CacheManager> INSTANCES = new HashMap<String, CacheManager>();

    public interface Loader<T> {
        T load();
    }

    /** A cached record. */
    public static class Entry<T> {
        public final T value;

        Entry(T value) {
            this.value = value;
        }
    }

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public static synchronized CacheManager getInstance(String storeName) {
        CacheManager cache = INSTANCES.get(storeName);
        if (cache == null) {
            cache = new CacheManager();
            INSTANCES.put(storeName, cache);
        }
        return cache;
    }

    /**
     * Wraps the held value in a new Entry on each call; the cast is unchecked, so a wrong type
     * only fails where the value is used.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Entry<T> get(String key, Loader<T> loader) {
        // containsKey rather than a null check is what keeps a null result cached.
        if (!values.containsKey(key)) {
            values.put(key, loader.load());
        }
        return new Entry<T>((T) values.get(key));
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }
}
