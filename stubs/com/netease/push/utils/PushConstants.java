/* Stand-in for the push SDK's constants (com.netease.push.utils.PushConstants). */
package com.netease.push.utils;

public class PushConstants {
    /** Broadcast the push SDK sends with a new token (extra EXTRA_TOKEN). */
    public static final String ACTION_NEW_TOKEN = "com.netease.pushclient.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    /** Bit of a day of the month (1-31) for monthly repeats; 0 for any other day. */
    public static int MONTH_DAY(int day) {
        return day >= 1 && day <= 31 ? 1 << (day - 1) : 0;
    }
}
