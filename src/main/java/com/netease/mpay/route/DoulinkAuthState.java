/*
 * Process-wide singleton that records whether authentication should use a Doulink token, and the
 * token itself. Like CbgLoginState, it has a gate that holds back one login call while blocking is
 * on. enableDoulinkAuth sets the flag and token together and disableDoulinkAuth clears both. While
 * blocking, blockLoginCall captures authenticateUser or quickAuthenticateUser calls.
 * setBlocking(false) replays the latest captured call through MpayRoute, and hasBlockedCall
 * reports whether one is waiting.
 */
package com.netease.mpay.route;

import android.text.TextUtils;

import com.netease.mpay.Logger2;

public final class DoulinkAuthState {
    private static volatile DoulinkAuthState instance = null;
    private volatile boolean shouldAuth = false;
    /**
     * Package-private so other route classes can read the token. It is null whenever auth is
     * disabled.
     */
    volatile String doulinkToken = null;

    private DoulinkAuthState() {
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls create one instance.
     */
    public static DoulinkAuthState getInstance() {
        if (instance == null) {
            synchronized (DoulinkAuthState.class) {
                if (instance == null) {
                    instance = new DoulinkAuthState();
                }
            }
        }
        return instance;
    }

    private synchronized void setDoulinkState(boolean useDoulinkAuth, String token) {
        Logger2.log("MpayRoute: setShouldDoulinkAuth to : " + useDoulinkAuth);
        this.shouldAuth = useDoulinkAuth;
        this.doulinkToken = token;
    }

    /**
     * A null or empty token is ignored, leaving any earlier token and flag unchanged.
     */
    public synchronized void enableDoulinkAuth(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        setDoulinkState(true, token);
    }

    public synchronized void disableDoulinkAuth() {
        setDoulinkState(false, null);
    }

    public synchronized boolean isShouldAuth() {
        return shouldAuth;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Login call blocking
    ///////////////////////////////////////////////////////////////////////////
    private volatile boolean blocking = false;
    private volatile AuthCall blockedCall = null;

    static final class AuthCall {
        final String methodName;
        final Integer argument;

        public AuthCall(String methodName, Integer argument) {
            this.methodName = methodName;
            this.argument = argument;
        }
    }

    public synchronized boolean isBlocking() {
        return blocking;
    }

    public synchronized void setBlocking(boolean blocking) {
        // Replays only on a change from true to false, and only the most recent captured call. The
        // replay runs while this object's lock is held.
        if (this.blocking && !blocking && blockedCall != null) {
            MpayRoute.getInstance().notifyBlockedMethodCall(blockedCall.methodName, blockedCall.argument);
            blockedCall = null;
        }
        this.blocking = blocking;
    }

    public synchronized boolean blockLoginCall(final String methodName, final Integer argument) {
        boolean ret = false;
        // Only the two authenticate methods are held back. Any other name, or any call while not
        // blocking, returns false so the caller goes ahead.
        if (blocking && ("authenticateUser".equals(methodName) || "quickAuthenticateUser".equals(methodName))) {
            blockedCall = new AuthCall(methodName, argument);
            ret = true;
            Logger2.log("MpayRoute: DoulinkAuth blockCallLoginMethod : methodName = " + methodName);
        }
        return ret;
    }

    /**
     * Turns true when a call is captured and false again once setBlocking(false) has replayed it.
     */
    public synchronized boolean hasBlockedCall() {
        return blockedCall != null;
    }
}
