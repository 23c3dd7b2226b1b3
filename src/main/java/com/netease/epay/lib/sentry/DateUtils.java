/*
 * Static time helpers that turn the current moment or a given Date into fractional seconds since
 * the epoch, or into an ISO 8601 timestamp string.
 */
package com.netease.epay.lib.sentry;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.util.Date;

public class DateUtils {

    public static Date now() {
        return new Date();
    }

    public static double nowInSeconds() {
        return dateToSeconds(now());
    }

    public static double dateToSeconds(final Date date) {
        return millisToSeconds(date.getTime());
    }

    public static double millisToSeconds(final double millis) {
        // Floating-point division keeps the fraction, so 1500 ms gives 1.5.
        return millis / 1000;
    }

    public static String getTimestamp(final Date date) {
        // The true flag asks Gson's formatter to include milliseconds in the string.
        return ISO8601Utils.format(date, true);
    }
}
