/*
 * Holds one static Config that starts with defaults and can be replaced by init.
 */
package com.netease.epay.brick.dfs;

/**
 * Settings of the device fingerprint service.
 */
public class DFSRom {
    /**
     * A default instance exists before init, so getDfsConfig never returns null.
     */
    private static Config dfsConfig = new Config();

    public static void init(Config config) {
        // A null config is ignored. The config is kept by reference, so later setter calls on it
        // are visible here.
        if (config != null) {
            dfsConfig = config;
        }
    }

    public static Config getDfsConfig() {
        return dfsConfig;
    }

    /**
     * Each setter returns the same instance, so calls can be chained.
     */
    public static class Config {
        public String sdkVersion;
        public boolean debug;
        public boolean lite;

        public Config setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Config setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Config useLite(boolean lite) {
            this.lite = lite;
            return this;
        }
    }
}
