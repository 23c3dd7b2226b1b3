/*
 * Keeps the code table in memory in one singleton: startLoadFromDisk refills it from
 * SharedPreferences and getMappingCode reads it, both synchronized, so a lookup never sees a
 * half-loaded table.
 */
package com.netease.epay.sdk.base.error;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps SDK codes to the codes the host expects. The table is kept on disk (a JSON object of
 * code -> mapped code) and loaded on every launch; a code with no entry stays as it is.
 */
public class MappingErrorManager {
    private static final String SP_NAME = "epaysdk_error_mapping";
    private static final String KEY = "mapping";
    private static final MappingErrorManager INSTANCE = new MappingErrorManager();
    private final Map<String, String> mapping = new HashMap<>();

    public static MappingErrorManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startLoadFromDisk(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String text = sp.getString(KEY, null);
        // Cleared before reading, so a missing or empty stored entry leaves no mappings; a null
        // context returns earlier and keeps the old table.
        mapping.clear();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            // Text that isn't a JSON object throws here, before any entry is added, so the table
            // stays empty.
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mapping.put(key, json.optString(key));
            }
        } catch (Exception ignored) {
        }
    }

    public synchronized String getMappingCode(String code) {
        String mapped = code == null ? null : mapping.get(code);
        // An empty mapped value counts as no mapping; with {"A":"B"}, "A" gives "B", "C" gives "C"
        // and null gives null.
        return TextUtils.isEmpty(mapped) ? code : mapped;
    }
}
