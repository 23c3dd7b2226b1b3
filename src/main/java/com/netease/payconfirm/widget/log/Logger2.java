package com.netease.payconfirm.widget.log;

import android.util.Log;

public class Logger2 {
    private static final String TAG = "PayConfirm";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String tag, String message) {
        Log.w(TAG, tag + ": " + message);
    }
}
