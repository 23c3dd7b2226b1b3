/*
 * Builds the config request from the agent's AppConfig2 values and from device facts, posts it
 * through HttpPoster and turns the data part of an accepted answer into a ServerConfig. Every
 * failure, from building the body to a refused or empty answer, reaches the caller as
 * ConfigException, so fetch either returns a complete config or throws.
 */
package com.netease.mcount.net.request;

import android.content.Context;

import com.netease.mcount.core.AppConfig2;
import com.netease.mcount.core.ServerConfig;
import com.netease.mcount.net.ConfigException;
import com.netease.mcount.net.HttpPoster;
import com.netease.mcount.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the log server for the agent's config (POST {server}/mcount/config). */
public class ConfigFetcher {
    private final Context context;
    private final String appKey;
    private final String appSecret;

    public ConfigFetcher(Context context, String appKey, String appSecret) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public ServerConfig fetch() throws ConfigException {
        AppConfig2 config = AppConfig2.getInstance(appKey, appSecret);
        JSONObject body = new JSONObject();
        try {
            body.put("app_key", appKey);
            body.put("channel", appSecret);
            // putOpt skips null values, so optional ids that were never set on AppConfig2 are left
            // out of the body.
            body.putOpt("sub_app_key", config.subAppKey);
            body.putOpt("app_unique_id", config.appUniqueId);
            body.putOpt("app_channel", config.appChannel);
            body.putOpt("login_channel", config.loginChannel);
            body.put("device_id", DeviceInfo.getDeviceId(context));
            body.put("app_version", DeviceInfo.getAppVersion(context));
        } catch (JSONException e) {
            throw new ConfigException("bad config request", e);
        }
        JSONObject resp = HttpPoster.post(AppConfig2.serverUrl() + "/mcount/config", body);
        // A reply without a code reads as -1 and counts as refused; only code 0 is accepted.
        if (resp.optInt("code", -1) != 0) {
            throw new ConfigException("config refused: " + resp.optString("message"));
        }
        JSONObject data = resp.optJSONObject("data");
        if (data == null) throw new ConfigException("config without data");
        return ServerConfig.fromJson(data);
    }
}
