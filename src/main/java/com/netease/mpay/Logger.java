/*
 * Forwards three logging calls straight to Logger2. printStackTrace logs through logException
 * instead of printing to standard error.
 */
package com.netease.mpay;

/**
 * Short form of Logger2 used by a few classes.
 */
public class Logger {
    public static void log(Object msg) {
        Logger2.log(msg);
    }

    public static void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void printStackTrace(Throwable e) {
        Logger2.logException(e);
    }
}
