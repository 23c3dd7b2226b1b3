/*
 * Extends the account list store with a ConfigStore built for the same context and game id. Reads
 * of the account settings and the permission store go straight through to that ConfigStore, and so
 * does saving the permission store.
 */
package com.netease.mpay.storage.store;

import android.content.Context;

import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.PermissionStore;
import com.netease.mpay.account.store.AccountListStore;
import com.netease.mpay.account.store.ConfigStore;

/**
 * A game's accounts together with its settings and consent state, for callers that use all three.
 */
public class LocalStore extends AccountListStore {
    private final ConfigStore configStore;

    public LocalStore(Context context, String gameId) {
        super(context, gameId);
        // Built after super() with the same arguments, so the accounts and the config always refer
        // to the same game.
        configStore = new ConfigStore(context, gameId);
    }

    public AccountConfig getAccountConfig() {
        return configStore.getAccountConfig();
    }

    public PermissionStore getPermissionStore() {
        return configStore.getPermissionStore();
    }

    public void save(PermissionStore store) {
        configStore.savePermissionStore(store);
    }
}
