/*
 * Backs every store in this package. Each instance opens one private SharedPreferences file per
 * store name and game, and keeps values there as Gson JSON strings under their keys.
 */
package com.netease.mpay.account.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.netease.mpay.Logger2;

import java.lang.reflect.Type;

/**
 * One game's store file: records kept as JSON under their keys.
 */
class JsonPrefs {
    private static final Gson GSON = new Gson();
    private final SharedPreferences prefs;

    JsonPrefs(Context context, String gameId, String storeName) {
        // The file name joins the store name and the game id: "roles" and "g1" give
        // "netease_mpay_roles_g1". Stores that pass the same name, such as "config", share one
        // file and need distinct keys.
        prefs = context.getApplicationContext().getSharedPreferences("netease_mpay_" + storeName + "_" + gameId, Context.MODE_PRIVATE);
    }

    <T> T read(String key, Type type) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger2.logException(e);
            return null;
        }
    }

    void write(String key, Object value) {
        if (value == null) {
            // Null removes the key rather than storing "null". apply writes to disk in the
            // background, while reads see the change at once.
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, GSON.toJson(value)).apply();
        }
    }
}
