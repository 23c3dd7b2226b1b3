/*
 * Parses two demotion switches, each with its tip text, from NEP_PasswdFreePay_Demotion_Config
 * into a new object on every query(). With no config, each switch is false and each tip is null.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * Remote switches that turn password-free pay or its opening off (with the text shown instead).
 */
public class PasswdFreePayDemotionConfig implements IConfigFromJson {
    private boolean freePayDemotion;
    private String freePayDemotionTips;
    private boolean openDemotion;
    private String openDemotionTips;

    public static PasswdFreePayDemotionConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEP_PasswdFreePay_Demotion_Config", new PasswdFreePayDemotionConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        // freePayDemotion and openDemotion are independent switches: one for paying without a
        // password, one for turning it on.
        freePayDemotion = json.optBoolean("freePayDemotion", false);
        // An absent tip gives null, so callers need their own text when the switch is on but has
        // no tip.
        freePayDemotionTips = json.optString("freePayDemotionTips", null);
        openDemotion = json.optBoolean("openDemotion", false);
        openDemotionTips = json.optString("openDemotionTips", null);
        return this;
    }

    public boolean freePayDemotion() {
        return freePayDemotion;
    }

    public String getFreePayDemotionTips() {
        return freePayDemotionTips;
    }

    public boolean openDemotion() {
        return openDemotion;
    }

    public String getOpenDemotionTips() {
        return openDemotionTips;
    }
}
