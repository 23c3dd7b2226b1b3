/*
 * Marks each seen entrance text as true under the text itself, in a per-game preferences file;
 * null or empty texts are skipped, and saving one again changes nothing.
 */
package com.netease.mpay.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Texts of login entrances the user has seen, kept per game.
 */
public class RecordStore {
    private final SharedPreferences prefs;

    public RecordStore(Context context, String gameId) {
        prefs = context.getApplicationContext().getSharedPreferences("netease_mpay_records_" + gameId, Context.MODE_PRIVATE);
    }

    public void save(String record) {
        if (record != null && !record.isEmpty()) {
            prefs.edit().putBoolean(record, true).apply();
        }
    }
}
