/*
 * Enumerates the credential failures, each pairing a fixed integer code with an English message.
 * -1 marks an unknown error and the other codes run from 1 to 6.
 */
package com.netease.mpay;

/** Why no credentials could be had. */
public enum GetCredentialsErrCode {
    UNKNOWN_ERR(-1, "unknown error"),
    NOT_INITIALIZED(1, "sdk not initialized"),
    NOT_INSTALLED(2, "app not installed"),
    TYPE_NOT_SUPPORT(3, "type not supported"),
    USER_NOT_LOGIN(4, "user not logged in"),
    ACCOUNT_NOT_MATCH(5, "account does not match"),
    GET_CREDENTIAL_FAILED(6, "get credential failed");

    private final int code;
    private final String message;

    /**
     * The codes are read back only through getCode and do not follow ordinal(). For example,
     * UNKNOWN_ERR has ordinal 0 but code -1.
     */
    GetCredentialsErrCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
