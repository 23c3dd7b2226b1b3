/*
 * Holds the per-agent settings the log server returns and turns them to and from JSON under the
 * same keys, so fromJson(toJson()) gives back the same values. Every field starts with a usable
 * default, and fromJson fills a fresh instance, so a key missing from the server's answer never
 * leaves a field unset. The drpf part is handed to DrpfConfig, which treats a missing object the
 * same way.
 */
package com.netease.mcount.core;

import com.netease.mcount.drpf.DrpfConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** What the server decides for one agent; the defaults hold until the first fetch. */
public class ServerConfig {
    public String logLevel = "INFO";
    public List<String> ignoredEventKeys = new ArrayList<String>();
    public String excludedStepPattern = "";
    public String transactionIdPrefix = "";
    public DrpfConfig drpfConfig = new DrpfConfig();
    public boolean enabled = true;
    public long serverTimeSec;

    public static ServerConfig fromJson(JSONObject json) {
        ServerConfig config = new ServerConfig();
        config.logLevel = json.optString("log_level", config.logLevel);
        JSONArray keys = json.optJSONArray("ignored_event_keys");
        if (keys != null) {
            for (int i = 0; i < keys.length(); i++) config.ignoredEventKeys.add(keys.optString(i));
        }
        config.excludedStepPattern = json.optString("excluded_step_pattern", "");
        config.transactionIdPrefix = json.optString("transaction_id_prefix", "");
        config.drpfConfig = DrpfConfig.fromJson(json.optJSONObject("drpf"));
        config.enabled = json.optBoolean("enabled", true);
        // Without server_time the device's own clock is used, in whole seconds: 5,500 ms reads as
        // 5.
        config.serverTimeSec = json.optLong("server_time", System.currentTimeMillis() / 1000);
        return config;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("log_level", logLevel);
            // The list is written as a JSON array of its strings in list order, which fromJson
            // reads back element by element.
            json.put("ignored_event_keys", new JSONArray(ignoredEventKeys));
            json.put("excluded_step_pattern", excludedStepPattern);
            json.put("transaction_id_prefix", transactionIdPrefix);
            json.put("drpf", drpfConfig.toJson());
            json.put("enabled", enabled);
            json.put("server_time", serverTimeSec);
        } catch (JSONException e) {
            // keys are fixed, put cannot fail
        }
        return json;
    }
}
