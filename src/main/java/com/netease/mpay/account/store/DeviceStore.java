/*
 * Keeps this game's single device registration under one key. Every save also passes the new
 * device id to ConfirmApi, so both hold the same id.
 */
package com.netease.mpay.account.store;

import android.content.Context;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.payconfirm.ConfirmApi;

/**
 * The device registration of one game; an empty record (no device id) until the device is
 * registered.
 */
public class DeviceStore {
    private static final String KEY = "device";
    private final Context context;
    private final JsonPrefs prefs;

    public DeviceStore(Context context, String gameId) {
        this.context = context;
        prefs = new JsonPrefs(context, gameId, "device");
    }

    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = prefs.read(KEY, DeviceInfo.class);
        if (info == null) {
            // This record is built fresh on each read and is not stored, so every call before the
            // first save gets a new object.
            info = new DeviceInfo(context, KEY);
        }
        return info;
    }

    /**
     * getDevice, loadDeviceInfo, load and get all return getDeviceInfo's result, and save below
     * forwards to saveDeviceInfo in the same way.
     */
    public DeviceInfo getDevice() {
        return getDeviceInfo();
    }

    public DeviceInfo loadDeviceInfo() {
        return getDeviceInfo();
    }

    public DeviceInfo load() {
        return getDeviceInfo();
    }

    public DeviceInfo get() {
        return getDeviceInfo();
    }

    /** Also gives the device id to the pay confirmation, which asks for this device's waiting payments. */
    public void saveDeviceInfo(DeviceInfo info) {
        // The info must be non-null, because its deviceId is read right after writing.
        prefs.write(KEY, info);
        ConfirmApi.getInstance().updateDeviceId(info.deviceId);
    }

    public void save(DeviceInfo info) {
        saveDeviceInfo(info);
    }
}
