/*
 * Reads the data collector's remote config from a JSON object and returns itself for chaining.
 */
package com.netease.epay.sdk.datac.config;

import com.netease.epay.sdk.base.qconfig.IConfigFromJson;

import org.json.JSONObject;

/**
 * Remote config of the data collector: batch size and whether batches are posted.
 */
public class DataCollectConfig implements IConfigFromJson {
    public int size = 6;
    public boolean enableBatchHubblePost;

    @Override
    public IConfigFromJson json(JSONObject json) {
        size = json.optInt("size", size);
        // A missing size keeps the current value, which starts at 6, while a missing
        // enableBatchHubblePost resets to false.
        enableBatchHubblePost = json.optBoolean("enableBatchHubblePost", false);
        return this;
    }
}
