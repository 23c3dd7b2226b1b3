/*
 * One process-wide holder of callbacks in a concurrent map; clearCallBacks empties it and may be
 * called from any thread.
 */
package com.netease.epay.sdk.base.hybrid.outer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Callbacks that web pages outside the SDK registered for a call; dropped when the call ends.
 */
public class OuterHybrid {
    private static final OuterHybrid INSTANCE = new OuterHybrid();
    /**
     * A concurrent map, so clearing it while another thread adds to it does not throw
     * ConcurrentModificationException.
     */
    private final Map<String, Object> callBacks = new ConcurrentHashMap<>();

    public static OuterHybrid getInstance() {
        return INSTANCE;
    }

    public void clearCallBacks() {
        callBacks.clear();
    }
}
