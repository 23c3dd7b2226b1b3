/*
 * Lazily creates one shared instance whose flag may be set and read from any thread; each change
 * is logged.
 */
package com.netease.mpay.route;

import com.netease.mpay.Logger2;

/**
 * Process-wide flag telling whether a DaShen login started by a deep link is still running.
 */
public final class DashenLoginState {
    private static volatile DashenLoginState instance = null;
    private volatile boolean blocking = false;

    private DashenLoginState() {
    }

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance, and the lock ensures that only one thread creates it.
     */
    public static DashenLoginState getInstance() {
        if (instance == null) {
            synchronized (DashenLoginState.class) {
                if (instance == null) {
                    instance = new DashenLoginState();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isBlocking() {
        return blocking;
    }

    /**
     * The log line is written before the flag changes, so it also appears when the value stays the
     * same.
     */
    public synchronized void setBlocking(boolean blocking) {
        Logger2.log("MpayRoute: DaShen login blocking : " + blocking);
        this.blocking = blocking;
    }
}
