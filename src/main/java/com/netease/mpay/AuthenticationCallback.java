/*
 * Declares the callback interface through which the SDK reports login outcomes and account-state
 * changes to the game. A failed login also carries a LoginData, whose fields keep their defaults
 * unless the reporting code sets them.
 */
package com.netease.mpay;

/**
 * Login events for the game: success, failure (with what was tried), guest bind, logout, realname
 * and anti-addiction state.
 */
public interface AuthenticationCallback {
    /** What the failed login tried: the last login type and whether it was a token login. */
    class LoginData {
        /**
         * Stays -1 when the failure has no last login type recorded.
         */
        public int lastLoginType = -1;
        public boolean isTokenLogin = false;
    }

    void onLoginSuccess(User user);

    void onLoginFailed(int code, String reason, LoginData loginData);

    void onGuestBindSuccess(User user);

    void onLogout(String errorInfo, boolean switchAccount);

    void onRealNameVerified();

    void onCheckResult(boolean valid, boolean needRelogin);

    void onReachAASTimeout();

    void onAASLeftTime(boolean needAas, long leftTime);

    void onDialogFinish();
}
