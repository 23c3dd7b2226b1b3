/*
 * A string map of tags, with helpers that build one from a map or a JSON object and that merge
 * another map in. A later entry overwrites an earlier one with the same name.
 */
package com.netease.epay.lib.sentry;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Tags of an event: names to text values.
 */
public class SentryTags extends HashMap<String, String> {

    public SentryTags merge(Map<String, String> other) {
        // A null map leaves the tags as they are; merge returns the same object for chaining.
        if (other != null) {
            putAll(other);
        }
        return this;
    }

    public static SentryTags from(Map<String, ?> map) {
        SentryTags tags = new SentryTags();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                // Non-null values become their String.valueOf text, so 3 becomes "3", and null
                // values stay null.
                tags.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return tags;
    }

    public static SentryTags from(JSONObject json) {
        SentryTags tags = new SentryTags();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is read as text, so the number 7 becomes "7".
                tags.put(key, json.optString(key));
            }
        }
        return tags;
    }
}
