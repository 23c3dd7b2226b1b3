/*
 * Keeps one JSON record per user id in the game's "daily_reward" store file, read back as a
 * DailyRewardRecord.
 */
package com.netease.mpay.account.store;

import android.content.Context;

import com.netease.mpay.account.model.DailyRewardRecord;

/**
 * The daily reward record of each user of one game, under the user id; null until one is saved.
 */
public class DailyRewardStore {
    private final JsonPrefs prefs;

    public DailyRewardStore(Context context, String gameId) {
        prefs = new JsonPrefs(context, gameId, "daily_reward");
    }

    public DailyRewardRecord getRecord(String userId) {
        // Null for a user with no saved record, and also for one whose stored JSON no longer
        // parses.
        return prefs.read(userId, DailyRewardRecord.class);
    }

    public void saveRecord(String userId, DailyRewardRecord record) {
        prefs.write(userId, record);
    }
}
