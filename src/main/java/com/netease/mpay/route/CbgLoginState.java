/*
 * Process-wide singleton that records whether login should take the CBG route and which route to
 * use. It also holds a gate that holds back a login call while blocking is on. enableCbgLogin and
 * disableCbgLogin set the route flag and route together. While setBlocking(true) is in effect,
 * blockLoginCall captures authenticateUser or quickAuthenticateUser calls, and setBlocking(false)
 * replays the captured one through MpayRoute.
 */
package com.netease.mpay.route;

import com.netease.mpay.Logger2;

public final class CbgLoginState {
    private static volatile CbgLoginState instance = null;
    private volatile boolean shouldLogin = false;
    /**
     * Package-private so other route classes can read it. It is set and cleared only together with
     * shouldLogin.
     */
    volatile CbgLoginRoute cbgRoute = null;

    private CbgLoginState() {
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls create one instance.
     */
    public static CbgLoginState getInstance() {
        if (instance == null) {
            synchronized (CbgLoginState.class) {
                if (instance == null) {
                    instance = new CbgLoginState();
                }
            }
        }
        return instance;
    }

    private synchronized void setLoginState(boolean useCbgLogin, CbgLoginRoute route) {
        Logger2.log("MpayRoute: setShouldCBGLogin to : " + useCbgLogin);
        this.shouldLogin = useCbgLogin;
        this.cbgRoute = route;
    }

    /**
     * A null route is ignored and leaves the previous state in place.
     */
    public synchronized void enableCbgLogin(CbgLoginRoute route) {
        if (route == null) {
            return;
        }
        setLoginState(true, route);
    }

    public synchronized void disableCbgLogin() {
        setLoginState(false, null);
    }

    public synchronized boolean isShouldLogin() {
        return shouldLogin;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Login call blocking
    ///////////////////////////////////////////////////////////////////////////
    private volatile boolean blocking = false;
    private volatile LoginCall blockedCall = null;

    static final class LoginCall {
        final String methodName;
        final Integer argument;

        public LoginCall(String methodName, Integer argument) {
            this.methodName = methodName;
            this.argument = argument;
        }
    }

    public synchronized boolean isBlocking() {
        return blocking;
    }

    public synchronized void setBlocking(boolean blocking) {
        // Replays only on a change from true to false, and only the latest blocked call, because
        // each block overwrites blockedCall. Two calls while blocked give one replay, of the
        // second. The replay runs while this object's lock is held.
        if (this.blocking && !blocking && blockedCall != null) {
            MpayRoute.getInstance().notifyBlockedMethodCall(blockedCall.methodName, blockedCall.argument);
            blockedCall = null;
        }
        this.blocking = blocking;
    }

    public synchronized boolean blockLoginCall(final String methodName, final Integer argument) {
        boolean ret = false;
        // Any other method name, or any call while not blocking, returns false so the caller goes
        // ahead.
        if (blocking && ("authenticateUser".equals(methodName) || "quickAuthenticateUser".equals(methodName))) {
            blockedCall = new LoginCall(methodName, argument);
            ret = true;
            Logger2.log("MpayRoute: CBGLogin blockCallLoginMethod : methodName = " + methodName);
        }
        return ret;
    }
}
