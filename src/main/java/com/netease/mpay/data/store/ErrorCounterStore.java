/*
 * Persists one game's ErrorCounter in a private preferences file named by game id. getCounter
 * always returns a counter, with time and count 0 when nothing is saved, and save overwrites both
 * fields.
 */
package com.netease.mpay.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.account.model.ErrorCounter;

/**
 * Keeps a game's ErrorCounter of failed init requests.
 */
public class ErrorCounterStore {
    private final SharedPreferences prefs;

    public ErrorCounterStore(Context context, String gameId) {
        prefs = context.getApplicationContext().getSharedPreferences("netease_mpay_failures_" + gameId, Context.MODE_PRIVATE);
    }

    public ErrorCounter getCounter() {
        ErrorCounter counter = new ErrorCounter();
        counter.lastErrorTime = prefs.getLong("last_error_time", 0L);
        counter.errorCount = prefs.getInt("error_count", 0);
        return counter;
    }

    public void save(ErrorCounter counter) {
        prefs.edit().putLong("last_error_time", counter.lastErrorTime).putInt("error_count", counter.errorCount).apply();
    }

    /** A successful init starts the count over. */
    public void refresh() {
        clear();
    }

    public void clear() {
        // Clears the whole file, so both fields read back as 0.
        prefs.edit().clear().apply();
    }
}
