/*
 * Writes all SDK log output to logcat under the single tag "mpay". The tagged variants put the
 * caller's tag in front of the message instead of changing the logcat tag. Many methods are
 * aliases that forward to one implementation: logException for throwables, info for info text,
 * error for errors, and logArgs for variable arguments.
 */
package com.netease.mpay;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * SDK log: every entry goes to logcat under one tag; exceptions keep their stack trace.
 */
public class Logger2 {
    public static final String TAG = "mpay";

    public static void log(Object msg) {
        // A Throwable passed as a plain message is sent to logException, so it is logged at warn
        // level with its stack trace instead of as debug text.
        if (msg instanceof Throwable) {
            logException((Throwable) msg);
        } else {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void error(Object msg) {
        if (msg instanceof Throwable) {
            // getMessage may return null, so it is wrapped in String.valueOf. The throwable itself
            // is passed along so logcat prints its trace.
            Log.e(TAG, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void logError(Object msg) {
        error(msg);
    }

    public static void logException(Throwable e) {
        // A null throwable is skipped rather than logged.
        if (e != null) {
            Log.w(TAG, e.toString(), e);
        }
    }

    public static void printException(Throwable e) {
        logException(e);
    }

    public static void logArgs(String msg, Object... args) {
        // deepToString expands nested arrays. For example, logArgs("x", 1, new int[]{2}) logs "x
        // [1, [2]]".
        Log.d(TAG, msg + " " + Arrays.deepToString(args));
    }

    /**
     * A call with only a string binds to log(Object), because Java tries fixed-arity overloads
     * first. This varargs form is chosen only when extra arguments follow.
     */
    public static void log(String msg, Object... args) {
        logArgs(msg, args);
    }

    public static void debug(Throwable e) {
        logException(e);
    }

    /**
     * debug("a", "b") binds to debug(String, String), not to this method. This form is reached
     * with three or more arguments, or with a second argument that is not a string.
     */
    public static void debug(String msg, Object... args) {
        logArgs(msg, args);
    }

    public static void logWithArgs(String msg, Object... args) {
        logArgs(msg, args);
    }

    public static void dump(String msg, Object... args) {
        logArgs(msg, args);
    }

    public static void logWithContext(String msg, Context context) {
        // A null context only drops the class-name prefix.
        Log.d(TAG, (context != null ? context.getClass().getSimpleName() + ": " : "") + msg);
    }
}
