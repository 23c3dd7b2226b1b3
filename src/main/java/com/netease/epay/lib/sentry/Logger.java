/*
 * Static warn and error helpers. They look up the logger at every call and drop the message
 * silently when none is set.
 */
package com.netease.epay.lib.sentry;

/**
 * Logs through the logger given at EpaySentry.init.
 */
class Logger {

    static void w(String tag, String message) {
        EpaySentry.ILogger logger = EpaySentry.getLogger();
        if (logger != null) {
            logger.w(tag, message);
        }
    }

    static void e(String tag, String message) {
        EpaySentry.ILogger logger = EpaySentry.getLogger();
        if (logger != null) {
            logger.e(tag, message);
        }
    }
}
