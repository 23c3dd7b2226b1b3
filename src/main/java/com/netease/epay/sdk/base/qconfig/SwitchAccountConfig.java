/*
 * Reads the quick-switch flag and the forgotten-password page URL from NEP_Switch_Account_Config,
 * parsed anew on each query(). The flag is false and the URL is null when they are absent.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * Remote config of account switching: quick switch on the cashier, and the page for a forgotten
 * login password.
 */
public class SwitchAccountConfig implements IConfigFromJson {
    private boolean enableQuickSwitch;
    private String mailUrl;

    public static SwitchAccountConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEP_Switch_Account_Config", new SwitchAccountConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        enableQuickSwitch = json.optBoolean("enableQuickSwitch", false);
        // An absent mailUrl gives null, not an empty string.
        mailUrl = json.optString("mailUrl", null);
        return this;
    }

    public boolean isEnableQuickSwitch() {
        return enableQuickSwitch;
    }

    public String getMailUrl() {
        return mailUrl;
    }
}
