/*
 * Holds the result of an age check in final fields. RealnameBuilder's API always answers with
 * RESULT_DEVICE_NOT_SUPPORT and null info.
 */
package com.netease.mpay.realname;

/**
 * The realname add-on's answer to an age check: a result code (the same numbers the game's
 * RealnameDetectAgeCallback gets), its text and, on success, the age info.
 */
public class AgeResult {
    /**
     * The code numbers are not contiguous: 1 and 3 are not defined here.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_NETWORK_ERROR = 2;
    public static final int RESULT_CANCEL = 4;
    public static final int RESULT_SERVER_ERROR = 5;
    public static final int RESULT_DEVICE_NOT_SUPPORT = 6;

    public final int code;
    public final String errorMsg;
    public final String info;

    public AgeResult(int code, String errorMsg, String info) {
        this.code = code;
        this.errorMsg = errorMsg;
        this.info = info;
    }
}
