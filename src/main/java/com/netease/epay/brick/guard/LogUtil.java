/*
 * Static log flags that can only be switched on; no method turns them off.
 */
package com.netease.epay.brick.guard;

/**
 * Log switches of the guard brick.
 */
public class LogUtil {
    private static boolean open;
    private static boolean debug;

    public static void openLog() {
        open = true;
    }

    public static void DEBUG_LOG() {
        debug = true;
    }

    public static boolean isOpen() {
        return open;
    }
}
