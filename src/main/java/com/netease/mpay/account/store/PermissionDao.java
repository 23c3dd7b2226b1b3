/*
 * Reads and writes the game's PermissionStore as JSON under "permissions" in the shared "config"
 * file.
 */
package com.netease.mpay.account.store;

import android.content.Context;

import com.netease.mpay.account.model.PermissionStore;

/**
 * Reads and saves a game's PermissionStore.
 */
public class PermissionDao {
    private static final String KEY = "permissions";
    private final JsonPrefs prefs;

    public PermissionDao(Context context, String gameId) {
        prefs = new JsonPrefs(context, gameId, "config");
    }

    public PermissionStore load() {
        PermissionStore store = prefs.read(KEY, PermissionStore.class);
        // A missing or unreadable record gives an empty PermissionStore, which is not saved until
        // save is called.
        return store != null ? store : new PermissionStore();
    }

    public void save(PermissionStore store) {
        prefs.write(KEY, store);
    }
}
