/*
 * Reads and writes strings and booleans in one private preferences file, epaysdk_sp. A null
 * context reads back the default and writes nothing.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class SharedPreferencesUtil {
    private static final String NAME = "epaysdk_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key, String def) {
        return context == null ? def : sp(context).getString(key, def);
    }

    public static void writeString(Context context, String key, String value) {
        if (context != null) {
            // apply() changes memory at once and writes to disk in the background, so a later read
            // sees the value, but a process killed just after may lose it.
            sp(context).edit().putString(key, value).apply();
        }
    }

    public static boolean readBoolean(Context context, String key, boolean def) {
        return context == null ? def : sp(context).getBoolean(key, def);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (context != null) {
            sp(context).edit().putBoolean(key, value).apply();
        }
    }
}
