/*
 * Parses NEP_Speed_Manager_Config into an on switch, the host packages and business types it
 * covers, and the page settings for each business. isEnable and containsBizType test list
 * membership. getPageSpeedConfig returns the first page entry whose business matches.
 */
package com.netease.epay.sdk.base.qconfig;

import com.google.gson.reflect.TypeToken;
import com.netease.epay.sdk.base.speed.PageSpeedConfig;
import com.netease.epay.sdk.base.util.SdkGson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * For which host apps and businesses pages are timed, and the APIs each page waits for.
 */
public class SpeedManagerConfig implements IConfigFromJson {
    private boolean enable;
    /**
     * The lists start empty and json() appends to them, which is why query() fills a new object
     * each time.
     */
    private List<String> hostPkgs = new ArrayList<>();
    private List<String> bizTypes = new ArrayList<>();
    private List<PageSpeedConfig> pageConfigs = new ArrayList<>();

    public static SpeedManagerConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEP_Speed_Manager_Config", new SpeedManagerConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        enable = json.optBoolean("enable", false);
        JSONArray pkgs = json.optJSONArray("hostPkgs");
        if (pkgs != null) {
            for (int i = 0; i < pkgs.length(); i++) {
                // optString turns a non-string entry into its text form.
                hostPkgs.add(pkgs.optString(i));
            }
        }
        JSONArray types = json.optJSONArray("bizTypes");
        if (types != null) {
            for (int i = 0; i < types.length(); i++) {
                bizTypes.add(types.optString(i));
            }
        }
        JSONArray pages = json.optJSONArray("pages");
        if (pages != null) {
            // Gson maps each page object to PageSpeedConfig; a malformed array throws out of
            // json(), and queryCfg reports it.
            List<PageSpeedConfig> list = SdkGson.getGson().fromJson(pages.toString(), new TypeToken<List<PageSpeedConfig>>() {
            }.getType());
            // A null parse result keeps the empty list, so the loop below never meets a null list.
            if (list != null) {
                pageConfigs = list;
            }
        }
        return this;
    }

    /** On for this host app: enabled, and the host is listed (or "*" is). */
    public boolean isEnable(String hostPkg) {
        // For example, with enable true and hostPkgs ["*"] every host is on; with enable false,
        // every host is off whatever the list holds.
        return enable && (hostPkgs.contains("*") || hostPkgs.contains(hostPkg));
    }

    public boolean containsBizType(String bizType) {
        return bizTypes.contains(bizType);
    }

    public PageSpeedConfig getPageSpeedConfig(String bizType) {
        for (PageSpeedConfig config : pageConfigs) {
            // The first match wins if a business is listed twice; a null bizType finds nothing.
            if (config != null && bizType != null && bizType.equals(config.bizType)) {
                return config;
            }
        }
        return null;
    }
}
