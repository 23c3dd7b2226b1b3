/*
 * Reads enableLog from NEP_Sdk_Debug_Config into a new object on each query(). Logging stays off
 * when the key or the config is missing.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * Whether the SDK logs (remote switch for one host); off by default.
 */
public class SdkDebugConfig implements IConfigFromJson {
    public boolean enableLog;

    public static SdkDebugConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEP_Sdk_Debug_Config", new SdkDebugConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        enableLog = json.optBoolean("enableLog", false);
        return this;
    }
}
