/*
 * Process-wide map from an agent's key to one JSONObject of configure entries. addConfigure and
 * loadMapFile both parse their text and hand it to the synchronized merge. When two sources use
 * the same name the later one wins, while other names accumulate.
 */
package com.netease.mcount.core;

import android.content.Context;

import com.netease.mcount.security.MapFileCipher;
import com.netease.mcount.util.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configure entries of each agent: the ones the app adds and the plain map file from the assets.
 * An enciphered map file is not read.
 */
public class ConfigStore {
    private static final Map<String, JSONObject> configures = new ConcurrentHashMap<String, JSONObject>();

    public static void addConfigure(Context context, String appKey, String appSecret, String configure) {
        try {
            // Text that is not a JSON object is logged, and the stored entries stay unchanged.
            merge(LogUtil2.makeKey(appKey, appSecret), new JSONObject(configure));
        } catch (JSONException e) {
            LogUtil2.logException(e);
        }
    }

    public static void loadMapFile(Context context, String appKey, String appSecret, String mapFileName) {
        if (mapFileName == null || mapFileName.length() == 0) return;
        // An enciphered map file is skipped before the asset is even opened.
        if (MapFileCipher.isEncrypted()) {
            LogUtil2.logDebug(appKey, appSecret, "map file " + mapFileName + " is enciphered, not read");
            return;
        }
        // Try-with-resources closes the asset stream. A missing asset, a read error and bad JSON
        // all end in the catch, are logged only at debug level, and leave earlier entries in
        // place.
        try (InputStream in = context.getAssets().open(mapFileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the asset in 4 KB chunks until read signals end of stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            // The bytes are decoded as UTF-8 only after all chunks are collected, so a multi-byte
            // character split across two chunks still decodes correctly.
            merge(LogUtil2.makeKey(appKey, appSecret), new JSONObject(out.toString("UTF-8")));
        } catch (Exception e) {
            LogUtil2.logDebug(appKey, appSecret, "no map file " + mapFileName + ": " + e);
        }
    }

    public static JSONObject getConfigure(String appKey, String appSecret) {
        JSONObject json = configures.get(LogUtil2.makeKey(appKey, appSecret));
        // Returns the stored object itself when one exists, so changes made by the caller reach
        // the store. An unknown key gets a fresh empty object that is not stored.
        return json == null ? new JSONObject() : json;
    }

    /**
     * Synchronized so that two merges for the same key cannot lose each other's names. For
     * example, {"a":1} merged with {"a":2,"b":3} leaves {"a":2,"b":3}.
     */
    private static synchronized void merge(String key, JSONObject add) throws JSONException {
        JSONObject json = configures.get(key);
        if (json == null) json = new JSONObject();
        for (Iterator<String> it = add.keys(); it.hasNext(); ) {
            String name = it.next();
            json.put(name, add.get(name));
        }
        configures.put(key, json);
    }
}
