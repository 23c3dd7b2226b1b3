/*
 * Holds, for the whole process, a deferred H5 login request and a login-in-progress gate.
 * MpayRoute stores the parameter here when the game is not yet running and consumes it in
 * setMpayApi. While blockingLogin is true, repeat authenticate calls are parked as a single
 * pending call, which is replayed through MpayRoute when blocking is turned off. Every method that
 * changes state synchronizes on the single instance.
 */
package com.netease.mpay.route;

import android.text.TextUtils;

import com.netease.mpay.Logger2;

public final class H5LoginState {

    private volatile boolean shouldH5Login = false;

    /**
     * Package-private so that MpayRoute can read it directly; null whenever no H5 login is
     * pending.
     */
    volatile String h5LoginParam = null;

    private static volatile H5LoginState INSTANCE;

    private volatile boolean blockingLogin = false;

    private volatile BlockedCall pendingCall = null;

    /**
     * One parked login call: the method name and the caller's request code, which may be null.
     */
    static final class BlockedCall {

        final String methodName;
        final Integer requestCode;

        public BlockedCall(String methodName, Integer requestCode) {
            this.methodName = methodName;
            this.requestCode = requestCode;
        }
    }

    private H5LoginState() {
    }

    public static H5LoginState getInstance() {
        if (INSTANCE == null) {
            synchronized (H5LoginState.class) {
                if(INSTANCE == null) {
                    INSTANCE = new H5LoginState();
                }
            }
        }
        return INSTANCE;
    }

    private synchronized void setShouldH5Login(boolean shouldH5Login, String h5LoginParam) {
        Logger2.debug("MpayRoute: setShouldH5Login to : " + shouldH5Login);
        this.shouldH5Login = shouldH5Login;
        this.h5LoginParam = h5LoginParam;
    }

    public synchronized void setH5Login(String h5LoginParam) {
        // A null or empty parameter is dropped, leaving any earlier pending request in place.
        if (TextUtils.isEmpty(h5LoginParam)) {
            return;
        }
        setShouldH5Login(true, h5LoginParam);
    }

    public synchronized void setBlockingLogin(boolean blockingLogin) {
        // Only the change from true to false replays the call. The pending call is sent to
        // MpayRoute and cleared before blocking is lifted, so it is replayed at most once; setting
        // false while already false does nothing.
        if (this.blockingLogin && !blockingLogin) {
            if (pendingCall != null) {
                MpayRoute.getInstance().notifyBlockedMethodCall(pendingCall.methodName, pendingCall.requestCode);
                pendingCall = null;
            }
        }
        this.blockingLogin = blockingLogin;
    }

    /**
     * 如果当前登录过程状态中并且当前调用是重复登录，那么返回true将请求存起来(目前存一个，只存最后一个), 不再继续往下走。
     */
    public synchronized boolean blockCallLoginMethod(String methodName, Integer requestCode) {
        // Any other method name, and any call made while not blocking, is not stored.
        if (blockingLogin &&
                ("authenticateUser".equals(methodName)
                        || "quickAuthenticateUser".equals(methodName))) {
            pendingCall = new BlockedCall(methodName, requestCode);
            Logger2.debug("MpayRoute: H5Login blockCallLoginMethod : methodName = " + methodName);
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean getShouldH5Login() {
        return shouldH5Login;
    }

    public synchronized void clearH5Login() {
        setShouldH5Login(false, null);
    }

    public synchronized boolean isBlockingLogin() {
        return blockingLogin;
    }

    public synchronized boolean hasPendingCall() {
        return pendingCall != null;
    }
}
