/*
 * Gives static access to one private preference file, which init must open first.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the downloader (failed and pending reports).
 */
public class SpUtil {
    private static final String NAME = "orbit3_sp";
    private static SharedPreferences sp;

    /**
     * Only the first init opens the file. Before that, getString returns the default and append
     * does nothing.
     */
    public static void init(Context context) {
        if (null == sp) {
            sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    public static String getString(String key, String def) {
        return null == sp ? def : sp.getString(key, def);
    }

    /**
     * Writes key/value pairs in one commit; a null value removes its key.
     */
    public static synchronized void append(String... keyValues) {
        if (null == sp) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // Walks the arguments in pairs; a trailing key without a value is ignored. For example,
        // append("a","1","b",null) stores a and removes b.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (null == keyValues[i + 1]) {
                editor.remove(keyValues[i]);
            } else {
                editor.putString(keyValues[i], keyValues[i + 1]);
            }
        }
        // commit writes synchronously, so callers wait for the disk write.
        editor.commit();
    }
}
