/*
 * Stores one AccountExtra per user id in the game's "extras" file. get and getExtra are the same
 * read under two names, and put and saveExtra are the same write.
 */
package com.netease.mpay.account.store;

import android.content.Context;

import com.netease.mpay.account.model.AccountExtra;

/**
 * AccountExtra of each saved account of a game.
 */
public class ExtraStore {
    private final JsonPrefs prefs;

    public ExtraStore(Context context, String gameId) {
        prefs = new JsonPrefs(context, gameId, "extras");
    }

    /** Never null: an empty record for an account without one. */
    public AccountExtra get(String userId) {
        AccountExtra extra = prefs.read(userId, AccountExtra.class);
        return extra != null ? extra : new AccountExtra();
    }

    public AccountExtra getExtra(String userId) {
        return get(userId);
    }

    public void put(String userId, AccountExtra extra) {
        prefs.write(userId, extra);
    }

    public void saveExtra(String userId, AccountExtra extra) {
        put(userId, extra);
    }

    public void remove(String userId) {
        // Writing null makes JsonPrefs drop the key, so a later get returns a fresh empty
        // AccountExtra.
        prefs.write(userId, null);
    }
}
