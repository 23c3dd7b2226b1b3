/*
 * Holds general verification flags and an app activation status string, with static helpers that
 * read which app markers the status contains.
 */
package com.netease.epay.sdk.base.model;

import android.text.TextUtils;

public class General {
    public boolean isAuthVerify;
    public boolean hasSilentCheck;
    public String appActive;

    private static final String APP_DS = "DS";
    private static final String APP_JJL = "JJL";

    public static boolean hasAppActive(String status) {
        // This is a substring match, so a status containing DS or JJL anywhere counts as active.
        return !TextUtils.isEmpty(status) && (status.contains(APP_DS) || status.contains(APP_JJL));
    }

    /**
     * APP_DS("APP_DS", 1),
     * APP_JJL("APP_JJL", 2),
     * APP_BOTH("APP_DS+APP_JJL", 3),
     * APP_NONE("", 4);
     */
    public static int mapActivateStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            return 4;
        }
        // Both markers are checked first, so "DS+JJL" maps to 3 rather than 1; a status with
        // neither marker, such as "X", falls through to 4.
        if (status.contains(APP_DS) && status.contains(APP_JJL)) {
            return 3;
        }
        if (status.contains(APP_DS)) {
            return 1;
        }
        if (status.contains(APP_JJL)) {
            return 2;
        }
        return 4;
    }

}
