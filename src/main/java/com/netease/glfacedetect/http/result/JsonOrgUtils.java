/*
 * Null-tolerant helpers over org.json that turn parse errors into null returns instead of
 * exceptions, so callers need only null checks.
 */
package com.netease.glfacedetect.http.result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonOrgUtils {
    /** null for a null map. */
    public static JSONObject map2Json(Map map) {
        if (map == null) return null;
        try {
            // Any exception raised while building the object is swallowed into a null return.
            return new JSONObject(map);
        } catch (Exception e) {
            return null;
        }
    }

    /** null when the text is not a JSON object. */
    public static JSONObject createJsonObject(String text) {
        if (text == null) return null;
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** The value of name as text (objects as their JSON), null when absent. */
    public static String getString(JSONObject json, String name) {
        // An explicit JSON null is treated like an absent key. Numbers and booleans come back
        // through String.valueOf; for example, 3 becomes "3".
        if (json == null || !json.has(name) || json.isNull(name)) return null;
        return String.valueOf(json.opt(name));
    }

    /** Nested objects become maps too; arrays stay JSONArray. */
    public static Map<String, Object> jsonObject2Map(JSONObject json) {
        if (json == null) return null;
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.opt(key);
            // The recursion rebuilds nested objects as nested HashMaps. Array contents are not
            // converted, so objects inside an array stay JSONObject.
            if (value instanceof JSONObject) value = jsonObject2Map((JSONObject) value);
            // The JSONObject.NULL sentinel becomes a Java null, so map users never see it. The key
            // itself is still kept in the map.
            if (value == JSONObject.NULL) value = null;
            map.put(key, value);
        }
        return map;
    }
}
