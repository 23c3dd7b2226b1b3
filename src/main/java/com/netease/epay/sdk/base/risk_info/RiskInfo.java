/*
 * Collects four device facts from Build and the context's resources and writes them out as a flat
 * JSON object. createRiskInfo takes a snapshot at call time, so later screen or language changes
 * need a new instance.
 */
package com.netease.epay.sdk.base.risk_info;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts sent to the risk service while adding a card: model, system, screen, language.
 */
public class RiskInfo {
    private String model;
    private String osVersion;
    private String screen;
    private String language;

    public static RiskInfo createRiskInfo(Context context) {
        RiskInfo info = new RiskInfo();
        // Manufacturer and model joined by one space.
        info.model = Build.MANUFACTURER + " " + Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width by height in pixels from the current display metrics, for example 1080x2400.
        info.screen = dm.widthPixels + "x" + dm.heightPixels;
        // Locale text such as zh_CN, taken from the resources' configuration.
        info.language = context.getResources().getConfiguration().locale.toString();
        return info;
    }

    /**
     * Builds a new object on every call, always with these four keys.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("model", model);
        json.put("osVersion", osVersion);
        json.put("screen", screen);
        json.put("language", language);
        return json;
    }
}
