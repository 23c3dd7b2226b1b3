/*
 * Copies static configuration held in GlobalConfig and ServerUrls into an Android Bundle and back,
 * so it can outlive activity recreation. saveState writes a marker flag plus each value under its
 * own key. hasSavedState tests that marker. restoreState reads the values back into the same
 * static fields and reapplies the locale setting to the given activity. Both directions must agree
 * on keys and value types.
 */
package com.netease.mpay;

import android.app.Activity;
import android.os.Bundle;

public class AppStateBundle {
    private static final String CONST0 = "consts0";
    private static final String CONST1 = "consts1";
    private static final String CONST2 = "consts2";
    private static final String CONST3 = "consts3";
    private static final String CONST4 = "const4";
    private static final String CONST6 = "const6";
    private static final String CONST7 = "const7";
    private static final String CONST8 = "const8";
    private static final String CONST9 = "const9";
    private static final String CONST10 = "consts10";

    public static void saveState(Bundle outState)
    {
        // Marker read by hasSavedState; any bundle passed through saveState therefore reports
        // saved state.
        outState.putBoolean(CONST0, true);
        outState.putBoolean(CONST1, GlobalConfig.flagC);
        outState.putBoolean(CONST2, GlobalConfig.flagG);
        outState.putString(CONST3, GlobalConfig.signingSecret);
        outState.putInt(CONST4, GlobalConfig.getServerMode());
        outState.putString(CONST6, ServerUrls.serviceUrl);
        outState.putString(CONST7, ServerUrls.queueUrl);
        outState.putString(CONST8, ServerUrls.ipv6ServiceUrl);
        outState.putString(CONST9, ServerUrls.ipv6QueueUrl);
        // -1 stands for no serverConfig, and restoreState skips the locale step when it reads that
        // value.
        outState.putInt(CONST10, GlobalConfig.serverConfig != null ? GlobalConfig.serverConfig.getMode() : -1);
    }

    public static boolean restoreState(Activity activity, Bundle inState)
    {
        if (null == inState) {
            // A null bundle leaves every static field unchanged.
            return false;
        }

        // Absent keys fall back to false and to mode 0, overwriting whatever the fields held
        // before.
        GlobalConfig.flagC = inState.getBoolean(CONST1, false);
        GlobalConfig.flagG = inState.getBoolean(CONST2, false);
        String secret = inState.getString(CONST3);
        // Unlike the URLs, a missing secret keeps the current value instead of becoming null.
        GlobalConfig.signingSecret = null == secret ? GlobalConfig.signingSecret : secret;
        GlobalConfig.setServerMode(inState.getInt(CONST4, 0));
        ServerUrls.serviceUrl = inState.getString(CONST6);
        ServerUrls.queueUrl = inState.getString(CONST7);
        ServerUrls.ipv6ServiceUrl = inState.getString(CONST8);
        ServerUrls.ipv6QueueUrl = inState.getString(CONST9);

        int localeMode = inState.getInt(CONST10, -1);
        // For example, a saved mode of 2 gives fromMode(2), which is stored and then applied to
        // the activity.
        if (-1 != localeMode) {
            GlobalConfig.serverConfig = LocaleSetting.fromMode(localeMode);
            GlobalConfig.serverConfig.applyTo(activity);
        }

        return true;
    }

    public static boolean hasSavedState(Bundle inState) {
        return inState != null && inState.getBoolean(CONST0, false);
    }
}
