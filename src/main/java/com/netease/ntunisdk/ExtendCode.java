/*
 * Pairs each result code of an extend call with its text: 0 for success and 10000 for an unknown
 * error, read with getCode and getDescribe.
 */
package com.netease.ntunisdk;

/** Answer codes of the extend channel's functions (respCode, respMsg). */
public enum ExtendCode {
    SUCCESS(0, "success"),
    UNKNOWN_ERROR(10000, "unknown error");

    private final int code;
    private final String describe;

    ExtendCode(int code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }
}
