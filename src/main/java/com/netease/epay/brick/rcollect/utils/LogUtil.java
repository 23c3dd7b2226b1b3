/*
 * Writes info and error lines to the Android log under one fixed tag. The throwable-only form uses
 * the throwable's text as the message, so a null throwable is logged as "null".
 */
package com.netease.epay.brick.rcollect.utils;

import android.util.Log;

/**
 * Log of the runtime-collect brick.
 */
public class LogUtil {
    private static final String TAG = "EpayRCollect";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
