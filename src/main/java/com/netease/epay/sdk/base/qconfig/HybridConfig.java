/*
 * Holds the optional bridge script from NEP_Hybrid_Config, read anew on each query(). It is null
 * when the config or its v3JsBridge key is absent.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * Remote config of the JS bridge: a newer bridge script to inject, if any.
 */
public class HybridConfig implements IConfigFromJson {
    private String v3JsBridge;

    public static HybridConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEP_Hybrid_Config", new HybridConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        v3JsBridge = json.optString("v3JsBridge", null);
        return this;
    }

    public String getV3JsBridge() {
        return v3JsBridge;
    }
}
