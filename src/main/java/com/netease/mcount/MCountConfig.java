/*
 * Immutable bundle of five strings that are passed through as given; nothing here validates them
 * or rejects null. The map file name is the kind of asset name ConfigStore.loadMapFile takes, and
 * that method ignores a null or empty name.
 */
package com.netease.mcount;

/**
 * Values an app hands to MCountAgent.init(Context, MCountConfig) in one go.
 */
public class MCountConfig {
    private String subAppKey;
    private String appUniqueId;
    private String appChannel;
    private String loginChannel;
    private String mapFileName;

    public MCountConfig(String subAppKey, String appUniqueId, String appChannel, String loginChannel, String mapFileName) {
        this.subAppKey = subAppKey;
        this.appUniqueId = appUniqueId;
        this.appChannel = appChannel;
        this.loginChannel = loginChannel;
        this.mapFileName = mapFileName;
    }

    public String getSubAppKey() {
        return subAppKey;
    }

    public String getAppUniqueId() {
        return appUniqueId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public String getMapFileName() {
        return mapFileName;
    }
}
