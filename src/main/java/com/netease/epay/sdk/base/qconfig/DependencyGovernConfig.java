/*
 * Reads five dependency switches and texts from the NEP_Dependency_Govern_Config value. Every call
 * to query() builds a new instance from the latest cached config, so it never returns stale flags.
 * With no value, every flag is false and every text is null.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * Remote config of the cashier's outside dependencies: whether the login-protected (URS) account
 * switch and the certificate-protected (HKE) balance are switched off, and the text shown then.
 */
public class DependencyGovernConfig implements IConfigFromJson {
    private boolean ursLoginProtectedOpen;
    private boolean hkeVerifyProtectedOpen;
    private String hkeVerifyProtectedDesc;
    private boolean ursLoginDemotionOpen;
    private String ursLoginDemotionUrl;

    public static DependencyGovernConfig query() {
        // A new object on each call, filled only when the key has a non-empty value.
        return ConfigQuery.getInstance().queryCfg("NEP_Dependency_Govern_Config", new DependencyGovernConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        // Missing keys leave the flags false, and absent text keys give null through the null
        // fallback.
        ursLoginProtectedOpen = json.optBoolean("ursLoginProtectedOpen", false);
        hkeVerifyProtectedOpen = json.optBoolean("hkeVerifyProtectedOpen", false);
        hkeVerifyProtectedDesc = json.optString("hkeVerifyProtectedDesc", null);
        ursLoginDemotionOpen = json.optBoolean("ursLoginDemotionOpen", false);
        ursLoginDemotionUrl = json.optString("ursLoginDemotionUrl", null);
        return this;
    }

    public boolean ursLoginProtectedOpen() {
        return ursLoginProtectedOpen;
    }

    public boolean hkeVerifyProtectedOpen() {
        return hkeVerifyProtectedOpen;
    }

    public String hkeVerifyProtectedDesc() {
        return hkeVerifyProtectedDesc;
    }

    /** Whether the account switch logs in through the URS web page instead of its own login page. */
    public boolean ursLoginDemotionOpen() {
        return ursLoginDemotionOpen;
    }

    public String ursLoginDemotionUrl() {
        return ursLoginDemotionUrl;
    }
}
