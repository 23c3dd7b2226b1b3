package com.netease.mpay.account;

import android.content.Context;

import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.store.AccountListStore;
import com.netease.mpay.account.store.ConfigStore;
import com.netease.mpay.account.store.DeviceStore;

/**
 * The local data of one game: saved accounts and logins, the device registration and the login
 * settings. (The name is historical; it is the SDK's data-access point, reached under the
 * accessor names its callers use.)
 */
public class PayConfigLoader {
    protected final Context context;
    protected final String gameId;

    public PayConfigLoader(Context context, String gameId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.gameId = gameId != null ? gameId : "";
    }

    public String getGameId() {
        return gameId;
    }

    // accounts
    public AccountListStore getAccountStore() {
        return new AccountListStore(context, gameId);
    }

    public AccountListStore accounts() {
        return getAccountStore();
    }

    public AccountListStore accountStore() {
        return getAccountStore();
    }

    public AccountListStore getAccountDao() {
        return getAccountStore();
    }

    public AccountListStore getLocalStore() {
        return getAccountStore();
    }

    // device
    public DeviceStore getDeviceStore() {
        return new DeviceStore(context, gameId);
    }

    public DeviceStore devices() {
        return getDeviceStore();
    }

    public DeviceStore deviceStore() {
        return getDeviceStore();
    }

    // login settings
    public ConfigStore getConfigStore() {
        return new ConfigStore(context, gameId);
    }

    public ConfigStore getSettingsStore() {
        return getConfigStore();
    }

    public ConfigStore configs() {
        return getConfigStore();
    }

    public ConfigStore configStore() {
        return getConfigStore();
    }

    public ConfigStore settings() {
        return getConfigStore();
    }

    public ConfigStore getConfigLoader() {
        return getConfigStore();
    }

    public ConfigStore getGameConfigStore() {
        return getConfigStore();
    }

    public AccountConfig getAccountConfig() {
        return getConfigStore().getAccountConfig();
    }
}
