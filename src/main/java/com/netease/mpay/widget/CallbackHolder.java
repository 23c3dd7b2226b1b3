/*
 * Maps ids to callbacks within one holder, drawing ids from a counter shared by every holder, so
 * no two holders hand out the same id.
 */
package com.netease.mpay.widget;

import java.util.HashMap;

/**
 * Keeps callbacks that cannot travel in an Intent: a page's intent carries the id register gave,
 * and the page gets the callback back with get. Ids are never reused within the process.
 */
public class CallbackHolder<T> {
    private static long nextId = 0;
    private final HashMap<Long, T> callbacks = new HashMap<Long, T>();

    private static synchronized long newId() {
        // Locks on the class, separately from the instance lock that register holds, so holders
        // racing for ids still get distinct values.
        return nextId++;
    }

    public synchronized long register(T callback) {
        long id = newId();
        callbacks.put(id, callback);
        return id;
    }

    public long put(T callback) {
        return register(callback);
    }

    /** The callback of this id, or null when the id is unknown (e.g. -1 for none). */
    public synchronized T get(long id) {
        return callbacks.get(id);
    }

    public T find(long id) {
        return get(id);
    }

    /** The page that held this id closed: its callback is dropped. */
    public synchronized void onLoginClosed(long id) {
        // Until this or clear runs, the holder keeps the callback reachable.
        callbacks.remove(id);
    }

    public synchronized void clear() {
        callbacks.clear();
    }
}
