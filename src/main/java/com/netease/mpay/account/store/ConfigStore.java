package com.netease.mpay.account.store;

import android.content.Context;

import com.netease.mpay.account.model.AccountConfig;

/**
 * The game's login settings as last given by the service (GameInitTask saves them); defaults
 * until then.
 */
public class ConfigStore {
    private static final String KEY = "config";
    private final JsonPrefs prefs;

    public ConfigStore(Context context, String gameId) {
        prefs = new JsonPrefs(context, gameId, "config");
    }

    public AccountConfig getAccountConfig() {
        AccountConfig config = prefs.read(KEY, AccountConfig.class);
        return config != null ? config : new AccountConfig();
    }

    public AccountConfig getConfig() {
        return getAccountConfig();
    }

    public AccountConfig loadConfig() {
        return getAccountConfig();
    }

    public AccountConfig loadAccountConfig() {
        return getAccountConfig();
    }

    public AccountConfig load() {
        return getAccountConfig();
    }

    public AccountConfig read() {
        return getAccountConfig();
    }

    public AccountConfig get() {
        return getAccountConfig();
    }

    public void saveConfig(AccountConfig config) {
        prefs.write(KEY, config);
    }

    public void save(AccountConfig config) {
        saveConfig(config);
    }
}
