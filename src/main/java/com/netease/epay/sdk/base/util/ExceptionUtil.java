/*
 * Logs a throwable under an error code and hands on a report built from the code and its stack
 * trace. handleException does both; the other methods each do one part.
 */
package com.netease.epay.sdk.base.util;

import android.util.Log;

import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

/**
 * Logs a fault and reports it, under its code, with the SDK's error records.
 */
public class ExceptionUtil {

    public static void handleException(Throwable e, String code) {
        printException(e, code);
        uploadSentry(code, Log.getStackTraceString(e));
    }

    public static void printException(Throwable e, String code) {
        LogUtil.e("ExceptionUtil", "%s %s", code, Log.getStackTraceString(e));
    }

    public static void uploadSentry(String code) {
        uploadSentry(code, null);
    }

    public static void uploadSentry(String code, String msg) {
        SWBuilder builder = new SWBuilder();
        // The report's action is fixed; only the code and the message vary, and the message may be
        // null.
        builder.action("NEPException").errorCode(code).errorDes(msg);
        builder.setLevel(2);
        PacManHelper.eat(builder.build());
    }
}
