/*
 * Hands out the per-game data stores, each built fresh on every call from the application context
 * and game id this object holds. Many methods are aliases that forward to one canonical getter, so
 * each store type is created in a single place and every name gives the same kind of store for the
 * same game. Nothing is cached here: two calls give two store objects, and any state they share
 * lives in what those stores read and write. The one exception is the ticket cache, a single
 * in-memory instance for the whole process.
 */
package com.netease.mpay.account;

import android.content.Context;

import com.netease.mpay.account.store.AccountListStore;
import com.netease.mpay.account.store.AccountRecordStore;
import com.netease.mpay.account.store.ConfigStore;
import com.netease.mpay.account.store.DailyRewardStore;
import com.netease.mpay.account.store.DeviceStore;
import com.netease.mpay.account.store.ExtraStore;
import com.netease.mpay.account.store.PermissionDao;
import com.netease.mpay.account.store.RoleStore;
import com.netease.mpay.account.store.SdkDataStore;
import com.netease.mpay.account.store.SessionStore;
import com.netease.mpay.data.store.ErrorCounterStore;
import com.netease.mpay.data.store.RecordStore;
import com.netease.mpay.localstore.ExitInfoStore;
import com.netease.mpay.storage.store.LocalStore;

/**
 * The local data of one game: saved accounts and logins, the device registration and the login
 * settings. (The name is historical; it is the SDK's data-access point, reached under the
 * accessor names its callers use.)
 */
public class PayConfigLoader {
    protected final Context context;
    protected final String gameId;

    public PayConfigLoader(Context context, String gameId) {
        // Keeps the application context so that stores built later don't hold an Activity alive; a
        // context whose getApplicationContext returns null is used as given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A null game id becomes an empty string, so every store receives a non-null id.
        this.gameId = gameId != null ? gameId : "";
    }

    // accounts
    public AccountListStore getAccountStore() {
        // A new AccountListStore on each call; accounts, accountStore, getAccountDao, loadConfig
        // and load all end up here.
        return new AccountListStore(context, gameId);
    }

    public AccountListStore accounts() {
        return getAccountStore();
    }

    public AccountListStore accountStore() {
        return getAccountStore();
    }

    // images loaded from the service (the login QR code)
    public com.netease.mpay.localstore.cache.ImageLoader getImageLoader() {
        // Built from the context alone, so unlike the stores it is not tied to this game.
        return new com.netease.mpay.localstore.cache.ImageLoader(context);
    }

    // the daily rewards noted for each user
    public DailyRewardStore getDailyRewardStore() {
        return new DailyRewardStore(context, gameId);
    }

    // the tickets a login hands out, kept encrypted
    public ExitInfoStore getTicketStore() {
        return new ExitInfoStore(context, gameId);
    }

    // the same tickets, under the name the account removal uses
    public ExitInfoStore getTokenStore() {
        return getTicketStore();
    }

    // what is kept per saved account besides the account itself
    public ExtraStore getUserDataStore() {
        return extraStore();
    }

    // the device's stored udid
    public ConfigStore getDeviceInfo() {
        // The udid is reached through the settings store, not through DeviceStore.
        return getConfigStore();
    }

    public TicketCache getTicketCache() {
        // The shared static instance, the same for every loader and every game id.
        return TicketCache.INSTANCE;
    }

    public AccountListStore getAccountDao() {
        return getAccountStore();
    }

    public AccountListStore loadConfig() {
        return getAccountStore();
    }

    public AccountListStore load() {
        return getAccountStore();
    }

    // what the checkstand keeps about a guest's payments
    public AccountRecordStore accountRecords() {
        return new AccountRecordStore(context, gameId);
    }

    public LocalStore getLocalStore() {
        return new LocalStore(context, gameId);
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

    public DeviceStore getDeviceDao() {
        return getDeviceStore();
    }

    // login settings
    public ConfigStore getConfigStore() {
        // Many other names forward here, including getDeviceInfo and getDeviceHelper, so a change
        // to how settings are opened applies to all of them.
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

    public ConfigStore getAccountConfigTable() {
        return getConfigStore();
    }

    public ConfigStore configCache() {
        return getConfigStore();
    }

    public ConfigStore getStore() {
        return getConfigStore();
    }

    // guest identity and the running login
    public SessionStore getSessionStore() {
        return new SessionStore(context, gameId);
    }

    public SessionStore getGuestStore() {
        return getSessionStore();
    }

    public ExtraStore extraStore() {
        // getUserDataStore and extras also end here.
        return new ExtraStore(context, gameId);
    }

    public ExtraStore extras() {
        return extraStore();
    }

    public SdkDataStore sdkDataStore() {
        return new SdkDataStore(context, gameId);
    }

    public RecordStore getRecordStore() {
        return new RecordStore(context, gameId);
    }

    // failed init requests
    public ErrorCounterStore getFailureStore() {
        return new ErrorCounterStore(context, gameId);
    }

    public ErrorCounterStore getInitStore() {
        return getFailureStore();
    }

    // the role infos uploaded for each user
    public RoleStore getRoleStore() {
        return new RoleStore(context, gameId);
    }

    // consent state
    public PermissionDao getPermissionDao() {
        return new PermissionDao(context, gameId);
    }

    public PermissionDao prepare() {
        // prepare only forwards; it does no setup of its own.
        return getPermissionDao();
    }

    // the device's stored udid, under the name the mobile binding tasks use
    public ConfigStore getDeviceHelper() {
        return getConfigStore();
    }
}
