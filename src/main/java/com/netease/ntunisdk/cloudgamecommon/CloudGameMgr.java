/*
 * Process-wide holder of device info and extra values for cloud-game play. getDeviceInfo starts as
 * "", and getExtra returns null for any key not in the map.
 */
package com.netease.ntunisdk.cloudgamecommon;

import java.util.HashMap;
import java.util.Map;

/**
 * What the cloud-game host hands the game (device info and extra values). The app runs on the device
 * itself: no cloud host hands anything, so values are empty until set.
 */
public final class CloudGameMgr {
    private static final CloudGameMgr INSTANCE = new CloudGameMgr();

    private String deviceInfo = "";
    /**
     * A plain HashMap, read without locking.
     */
    private final Map<String, String> extras = new HashMap<>();

    private CloudGameMgr() {
    }

    public static CloudGameMgr getInst() {
        return INSTANCE;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getExtra(String key) {
        return extras.get(key);
    }
}
