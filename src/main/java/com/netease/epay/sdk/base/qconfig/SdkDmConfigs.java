/*
 * Wraps the key-to-value map built by one sync; its values may be null.
 */
package com.netease.epay.sdk.base.qconfig;

import java.util.Map;

/**
 * The configs a sync brought: key to value.
 */
public class SdkDmConfigs {
    public final Map<String, String> configs;

    public SdkDmConfigs(Map<String, String> configs) {
        this.configs = configs;
    }
}
