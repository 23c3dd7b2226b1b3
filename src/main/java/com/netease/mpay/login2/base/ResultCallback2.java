/*
 * Defines the callback that AsyncTask2 calls on the UI thread, and the error kinds it reports. The
 * default methods forward onSuccess to onResult and onError to onFailure. Implementing just one
 * method of each pair is therefore enough, and all four do nothing if none is overridden.
 */
package com.netease.mpay.login2.base;

/**
 * Result of a task or request: one success value or an error code with a message. Implementers
 * take the value as onSuccess or onResult and errors as onError or onFailure; the task framework
 * calls onSuccess and onError.
 */
public interface ResultCallback2<T> {
    /**
     * AsyncTask2.toErrorCode, unless overridden, yields only ERR_DEFAULT, ERR_RETRY or ERR_LOGOUT.
     */
    enum ErrorCode {
        ERR_DEFAULT,
        /** No answer from the server; asking again may work. */
        ERR_RETRY,
        /** The user left the flow. */
        ERR_CANCEL,
        ERR_LOGOUT,
        ERR_ACCOUNT_HAS_BEEN_DELETED,
        ERR_ACCOUNT_IN_DELETION,
        ERR_SMS_VERIFY,
        ERR_SET_PASS,
        ERR_PASS_VERIFY,
        ERR_FORCE_SMS_LOGIN,
        ERR_QR_CODE_EXPIRED,
        ERR_BIND_ACCOUNT_EXIST,
        ERR_ROLLBACK_REALNAME;

        public boolean isRetryable() {
            return this == ERR_RETRY;
        }

        public boolean isLoginExpired() {
            return this == ERR_LOGOUT;
        }

        public boolean isCancel() {
            return this == ERR_CANCEL;
        }

        /** The SMS or captcha code was refused. */
        public boolean isCaptchaError() {
            return this == ERR_SMS_VERIFY;
        }

        /** The account can no longer be used: its login ended or it is (being) deleted. */
        public boolean isFatal() {
            return this == ERR_LOGOUT || this == ERR_ACCOUNT_HAS_BEEN_DELETED || this == ERR_ACCOUNT_IN_DELETION;
        }

        /** The user has to log in again, since the account can no longer be used. */
        public boolean requiresRelogin() {
            return isFatal();
        }

        /** A real error, as opposed to the user leaving the flow. */
        public boolean isError() {
            // Every kind except ERR_CANCEL counts as an error, ERR_DEFAULT included.
            return this != ERR_CANCEL;
        }
    }

    /**
     * Called by AsyncTask2.onResult. Forwarding keeps implementations that override only onResult
     * working; onError forwards to onFailure the same way.
     */
    default void onSuccess(T result) {
        onResult(result);
    }

    default void onResult(T result) {
    }

    default void onError(ErrorCode errorCode, String message) {
        onFailure(errorCode, message);
    }

    default void onFailure(ErrorCode errorCode, String message) {
    }
}
