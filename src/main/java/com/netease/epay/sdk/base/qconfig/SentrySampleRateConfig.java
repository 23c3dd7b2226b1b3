/*
 * Parses two sample rates from NEP_Sentry_SampleRate_Config, each 0 when absent.
 */
package com.netease.epay.sdk.base.qconfig;

import org.json.JSONObject;

/**
 * Share of error events and launch measurements sent to the error report service (0..1); none
 * unless the remote config sets it.
 */
public class SentrySampleRateConfig implements IConfigFromJson {
    private double eventSampleRate;
    private double launchPerfSampleRate;

    public static SentrySampleRateConfig query() {
        return ConfigQuery.getInstance().queryCfg("NEP_Sentry_SampleRate_Config", new SentrySampleRateConfig());
    }

    @Override
    public IConfigFromJson json(JSONObject json) {
        // Values are stored as given, with no clamping to 0..1; a value that is not a number falls
        // back to 0.
        eventSampleRate = json.optDouble("eventSampleRate", 0);
        launchPerfSampleRate = json.optDouble("launchPerfSampleRate", 0);
        return this;
    }

    public double getEventSampleRate() {
        return eventSampleRate;
    }

    public double getLaunchPerfSampleRate() {
        return launchPerfSampleRate;
    }
}
