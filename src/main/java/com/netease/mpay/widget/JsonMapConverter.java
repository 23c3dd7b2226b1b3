/*
 * Converts a flat JSON object into maps of whole numbers. The integer variant is built from the
 * long one, so both drop non-numeric entries the same way.
 */
package com.netease.mpay.widget;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads a stored JSON object of numbers back into a map; entries that are not numbers are left
 * out.
 */
public class JsonMapConverter {
    public static Map<String, Long> toLongMap(JSONObject json) {
        HashMap<String, Long> map = new HashMap<>();
        // A null object gives an empty map that can still be changed, rather than null.
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // A numeric string such as "5" is not a Number here and is skipped, and 2.9 is cut to
            // 2 by longValue.
            if (value instanceof Number) {
                map.put(key, ((Number) value).longValue());
            }
        }
        return map;
    }

    public static Map<String, Integer> toIntegerMap(JSONObject json) {
        HashMap<String, Integer> map = new HashMap<>();
        for (Map.Entry<String, Long> e : toLongMap(json).entrySet()) {
            // intValue keeps only the low 32 bits, so 4294967297 becomes 1.
            map.put(e.getKey(), e.getValue().intValue());
        }
        return map;
    }
}
