/*
 * Collects the fields of one data point through chained setters and turns them into a JSON object
 * with build(). Attributes from attrs and appendAttrs calls gather in one object in call order;
 * the other fields keep the last value set.
 */
package com.netease.epay.sdk.base.datacoll;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds one data point (category, event, label, attributes) for the data collector.
 */
public class DataPointWrapper {
    private String category;
    private String eventId;
    private String label;
    /**
     * Shared by every attrs and appendAttrs call on this builder and placed whole under "attrs" in
     * build's result.
     */
    private final JSONObject attrs = new JSONObject();

    public DataPointWrapper category(String category) {
        this.category = category;
        return this;
    }

    public DataPointWrapper eventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public DataPointWrapper label(String label) {
        this.label = label;
        return this;
    }

    public DataPointWrapper attrs(Map<String, String> map) {
        // A null map adds nothing.
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                LogicUtil.jsonPut(attrs, e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public DataPointWrapper appendAttrs(String key, String value) {
        LogicUtil.jsonPut(attrs, key, value);
        return this;
    }

    public JSONObject build() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "category", category);
        LogicUtil.jsonPut(json, "eventId", eventId);
        LogicUtil.jsonPut(json, "label", label);
        LogicUtil.jsonPut(json, "attrs", attrs);
        // Taken when build runs, not when the builder was made, so two builds of one builder carry
        // different times.
        LogicUtil.jsonPut(json, "time", System.currentTimeMillis());
        return json;
    }
}
