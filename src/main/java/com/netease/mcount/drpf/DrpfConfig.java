/*
 * Reads and writes the periodic-upload switch as {"enabled": ...}. A null object or a missing key
 * leaves it on, so a server answer without the drpf part keeps the alarm running.
 */
package com.netease.mcount.drpf;

import org.json.JSONObject;

/**
 * The server's setting for the periodic upload alarm: whether it runs.
 */
public class DrpfConfig {
    public boolean enabled = true;

    public static DrpfConfig fromJson(JSONObject json) {
        DrpfConfig config = new DrpfConfig();
        if (json != null) {
            config.enabled = json.optBoolean("enabled", config.enabled);
        }
        return config;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", enabled);
        } catch (Exception e) {
            // keys are fixed, put cannot fail
        }
        return json;
    }
}
