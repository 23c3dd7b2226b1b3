/*
 * Groups per-game values in one "config" JsonPrefs file, each under its own key, and keeps the
 * consent record through a PermissionDao. Every getter rereads its entry and, except getOptions,
 * returns a new default object when nothing is stored; callers change the returned object and save
 * it back. Most of the other methods are aliases of getAccountConfig, getTip, savePermissionStore
 * or saveConfig. getUdid reads the device record through a DeviceStore built on each call.
 */
package com.netease.mpay.account.store;

import android.content.Context;

import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.AccountList;
import com.netease.mpay.account.model.DailyCounter;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LongCounterStore;
import com.netease.mpay.account.model.OptionsContext;
import com.netease.mpay.account.model.OptionsData;
import com.netease.mpay.account.model.PendingTip;
import com.netease.mpay.account.model.PermissionStore;
import com.netease.mpay.account.model.SnsapiMobileInfo;

/**
 * The game's login settings as last given by the service (GameInitTask saves them; defaults
 * until then) and its local consent state (PermissionStore).
 */
public class ConfigStore {
    /**
     * The key of the AccountConfig entry, which is the same as the file name.
     */
    private static final String KEY = "config";
    private final JsonPrefs prefs;
    private final PermissionDao permissions;
    private final String gameId;

    public ConfigStore(Context context, String gameId) {
        this.gameId = gameId;
        prefs = new JsonPrefs(context, gameId, "config");
        // The consent data is loaded and saved through PermissionDao, not through the prefs
        // entries read here.
        permissions = new PermissionDao(context, gameId);
    }

    public PermissionStore getPermissionStore() {
        return permissions.load();
    }

    public PermissionStore loadPermissions() {
        return permissions.load();
    }

    public void savePermissionStore(PermissionStore store) {
        permissions.save(store);
    }

    public void savePermissions(PermissionStore store) {
        permissions.save(store);
    }

    public AccountConfig getAccountConfig() {
        // Until GameInitTask saves a config, this returns a default AccountConfig that is not
        // stored.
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

    /** How often the pay-exit dialog showed today, per user (a new one when none is kept). */
    public DailyCounter getDailyCounter() {
        DailyCounter counter = prefs.read("daily_counter", DailyCounter.class);
        return counter != null ? counter : new DailyCounter();
    }

    public void saveDailyCounter(DailyCounter counter) {
        prefs.write("daily_counter", counter);
    }

    public PendingTip getTip() {
        PendingTip tip = prefs.read("tip", PendingTip.class);
        // A fresh PendingTip has hasTip false and expireAt 0.
        return tip != null ? tip : new PendingTip();
    }

    public PendingTip getPendingTip() {
        return getTip();
    }

    public void saveTip(PendingTip tip) {
        prefs.write("tip", tip);
    }

    public void savePendingTip(PendingTip tip) {
        saveTip(tip);
    }

    public SnsapiMobileInfo getSnsapiMobileInfo() {
        SnsapiMobileInfo info = prefs.read("snsapi", SnsapiMobileInfo.class);
        // With no stored record, lastUploadTime is 0, so needUpload reports an upload as due.
        return info != null ? info : new SnsapiMobileInfo();
    }

    public void save(SnsapiMobileInfo info) {
        prefs.write("snsapi", info);
    }

    // the login data last uploaded for recovery
    public AccountList getAccountList() {
        // Stored under "ex_login" in this file, apart from AccountListStore's accounts file.
        AccountList list = prefs.read("ex_login", AccountList.class);
        return list != null ? list : new AccountList();
    }

    public void save(AccountList list) {
        prefs.write("ex_login", list);
    }

    public void saveConfig(AccountConfig config) {
        prefs.write(KEY, config);
    }

    public void save(AccountConfig config) {
        saveConfig(config);
    }

    /** The local udid sent with logins: the stored device's, once it has one. */
    public String getUdid(Context context) {
        // A new DeviceStore is built on each call; a missing device gives null.
        DeviceInfo device = new DeviceStore(context, gameId).getDevice();
        return device == null ? null : device.udid;
    }

    public String getDeviceId(Context context) {
        return getUdid(context);
    }

    /** The user center's entries last given for an account, or null when none are kept. */
    public OptionsData getOptions(String userId) {
        // Unlike the other getters this returns null when nothing is kept. Each account gets its
        // own key: "options_" + "u1" is "options_u1".
        return prefs.read("options_" + userId, OptionsData.class);
    }

    public OptionsContext getOptionsContext(String userId) {
        OptionsContext context = prefs.read("options_context_" + userId, OptionsContext.class);
        return context != null ? context : new OptionsContext();
    }

    public void saveOptions(String userId, OptionsData options, OptionsContext context) {
        // Both entries are written together, so a later getOptions and getOptionsContext describe
        // the same reply.
        prefs.write("options_" + userId, options);
        prefs.write("options_context_" + userId, context);
    }

    /** The related-login guide's times and counters (a new one when none is kept). */
    public LongCounterStore getLongCounterStore() {
        // A missing entry gives a new LongCounterStore, which is not stored until save is called.
        LongCounterStore store = prefs.read("long_counters", LongCounterStore.class);
        return store != null ? store : new LongCounterStore();
    }

    public void save(LongCounterStore store) {
        prefs.write("long_counters", store);
    }
}
