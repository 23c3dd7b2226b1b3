/*
 * Persists the device's registration and identity as a flat string map through writeTo and
 * readFrom, one key per field. context and storeName are transient, never part of that map, and
 * set only by the two-argument constructor. isExpired tells callers when the registration has to
 * be renewed.
 */
package com.netease.mpay.account.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * The device as registered with the service: its id and key, the device account and token, and
 * the local udid and name sent with logins.
 */
public class DeviceInfo extends KeyedRecord {
    /** A registration older than this is renewed. */
    public static final long TTL_MILLIS = 30L * 24 * 3600 * 1000;

    public transient Context context;
    public transient String storeName;

    public String id;
    public String deviceId;
    public String deviceKey;
    /** The device's request key. */
    public byte[] key;
    public String devId;
    public String deviceToken;
    public String accountId;
    public String accountToken;
    public boolean accountMigrated;
    public long lastSyncTime;
    public String cipherKey;
    public String extCi;
    public String ciCode;
    public String entranceDisplayName;
    public String udid;
    public String uniqueId;
    /** The key the guest and logout requests are sealed with. */
    public byte[] deviceName;
    public String nickname;

    /**
     * Leaves context and storeName null; readFrom fills only the persisted fields.
     */
    public DeviceInfo() {
    }

    public DeviceInfo(Context context, String storeName) {
        this.context = context;
        this.storeName = storeName;
    }

    public String getUdid() {
        return udid;
    }

    public boolean isExpired() {
        // TTL_MILLIS is 30 days, 2,592,000,000 ms, which is more than an int holds, so the product
        // is built as a long. An empty deviceId or a sync older than that means renew; a record
        // never synced (lastSyncTime 0) counts as expired, and one exactly 30 days old does not
        // yet.
        return TextUtils.isEmpty(deviceId) || System.currentTimeMillis() - lastSyncTime > TTL_MILLIS;
    }

    @Override
    void writeTo(HashMap<String, String> target) {
        putString(target, "id", id);
        putString(target, "device_id", deviceId);
        putString(target, "device_key", deviceKey);
        // The byte fields go through putBytes and come back through getBytes under the same keys.
        putBytes(target, "key", key);
        putString(target, "dev_id", devId);
        putString(target, "device_token", deviceToken);
        putString(target, "account_id", accountId);
        putString(target, "account_token", accountToken);
        putBoolean(target, "account_migrated", accountMigrated);
        putLong(target, "last_sync_time", lastSyncTime);
        putString(target, "cipher_key", cipherKey);
        putString(target, "ext_ci", extCi);
        putString(target, "ci_code", ciCode);
        putString(target, "entrance_display_name", entranceDisplayName);
        putString(target, "udid", udid);
        putString(target, "unique_id", uniqueId);
        putBytes(target, "device_name", deviceName);
        putString(target, "nickname", nickname);
    }

    @Override
    void readFrom(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        // Keys have to match writeTo exactly; a renamed key reads back as absent.
        id = getString(src, "id");
        deviceId = getString(src, "device_id");
        deviceKey = getString(src, "device_key");
        key = getBytes(src, "key");
        devId = getString(src, "dev_id");
        deviceToken = getString(src, "device_token");
        accountId = getString(src, "account_id");
        accountToken = getString(src, "account_token");
        accountMigrated = getBoolean(src, "account_migrated");
        lastSyncTime = getLong(src, "last_sync_time");
        cipherKey = getString(src, "cipher_key");
        extCi = getString(src, "ext_ci");
        ciCode = getString(src, "ci_code");
        entranceDisplayName = getString(src, "entrance_display_name");
        udid = getString(src, "udid");
        uniqueId = getString(src, "unique_id");
        deviceName = getBytes(src, "device_name");
        nickname = getString(src, "nickname");
    }
}
