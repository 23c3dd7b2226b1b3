package com.netease.mpay.account.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The device as registered with the service: its id and key, the device account and token, and
 * the local udid and name sent with logins.
 */
public class DeviceInfo {
    /** A registration older than this is renewed. */
    public static final long TTL_MILLIS = 30L * 24 * 3600 * 1000;

    public transient Context context;
    public transient String storeName;

    public String id;
    public String deviceId;
    public String deviceKey;
    public String key;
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
    public String deviceName;
    public String nickname;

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
        return TextUtils.isEmpty(deviceId) || System.currentTimeMillis() - lastSyncTime > TTL_MILLIS;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }

    public static DeviceInfo parse(String json) {
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, DeviceInfo.class);
    }
}
