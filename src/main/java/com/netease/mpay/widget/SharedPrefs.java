/*
 * Looks up string properties in the SDK instance held by SdkMgr, falling back to the given default
 * when there is no instance or the lookup gives null. shouldSkipSelection reads one such property
 * as a flag.
 */
package com.netease.mpay.widget;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * Values the game shares with this SDK (the UniSDK props such as "UIN", "USERINFO_UID",
 * "GLOBAL_GAME_USER_ID"); the default when the game has not set one or the SDK is not set up.
 */
public class SharedPrefs {
    public static String getString(String key, String defValue) {
        GamerInterface inst = SdkMgr.getInst();
        if (inst == null) {
            return defValue;
        }
        String value = inst.getPropStr(key, defValue);
        // Guards against getPropStr returning null, even though the default was passed in.
        return value != null ? value : defValue;
    }

    /** Whether a game that set "SKIP_ACCOUNT_SELECTION" to "1" goes on with its stored account, without the account list. */
    public static boolean shouldSkipSelection() {
        // Only the exact string "1" turns the flag on; "true", " 1" or an unset key give false.
        return "1".equals(getString("SKIP_ACCOUNT_SELECTION", "0"));
    }
}
