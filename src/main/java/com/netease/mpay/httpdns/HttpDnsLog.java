/*
 * Writes tagged messages to the Android log, filtered by a shared level that is held in an
 * immutable LogConfig, which setEnabled replaces whole.
 */
package com.netease.mpay.httpdns;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class HttpDnsLog {

    // levels: -1 error, 0 warn, 1 info, 2 debug
    public static LogConfig config = new LogConfig(1);

    public static void logException(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        writer.flush();
        String exceptionDetail = writer.toString();

        // Exceptions print at WARN only while the level is 0 or above, so setEnabled(false), which
        // sets -1, silences them.
        if (config.level >= 0) {
            log(exceptionDetail, 0);
        }
    }

    public static void logDebug(String msg) {
        if (config.level < 2) {
            return;
        }
        log(msg, 2);
    }

    /**
     * This method does no level check; filtering is left to callers such as logDebug. Any level
     * other than -1, 0 and 2 prints as INFO, and log("x", 0) gives "[WARN]:x" under the tag
     * HttpDns.
     */
    public static void log(String msg, int level) {
        String levelStr;
        switch (level) {
            case -1:
                levelStr = "ERROR";
                break;
            case 0:
                levelStr= "WARN";
                break;
            case 2:
                levelStr = "DEBUG";
                break;
            default:
                levelStr = "INFO";
                break;
        }

        String finalMessage = String.format("[%s]:%s", levelStr, msg);
        switch (level) {
            case -1:
                Log.e("HttpDns", finalMessage);
                break;
            case 0:
                Log.w("HttpDns", finalMessage);
                break;
            case 2:
                Log.d("HttpDns", finalMessage);
                break;
            default:
                Log.i("HttpDns", finalMessage);
                break;
        }
    }

    public static synchronized void setEnabled(boolean enabled) {
        config = new LogConfig(enabled ? 2 : -1);
    }
}
