/*
 * Stores a first-open flag in the private "nm_app_prefs" preferences file. A missing entry reads
 * as true, so the app counts as first-opened until setFirstOpen stores false; a null context makes
 * writes do nothing and reads return false.
 */
package com.netease.mpay.bridge.douyin;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstOpenPrefs {
    private static final String IS_FIRST_OPEN_KEY = "is_first_open";

    public static void setFirstOpen(Context context, boolean isFirst) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_FIRST_OPEN_KEY, isFirst);
        // apply writes to disk asynchronously, but the in-memory value is visible to isFirstOpen
        // at once.
        editor.apply();
    }

    public static boolean isFirstOpen(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(IS_FIRST_OPEN_KEY, true);
    }

    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("nm_app_prefs", Context.MODE_PRIVATE);
    }
}
