/*
 * Keeps remote config values in one shared, thread-safe map, mirrored to SharedPreferences so they
 * outlive a run. sync() opens the preferences the first time it gets a context and loads the
 * stored values. It then asks the server and merges the answer into both memory and disk. query()
 * and queryCfg() read only the map, so they see nothing until a sync with a context has run.
 */
package com.netease.epay.sdk.base.qconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remote configs (feature switches, sample rates, texts) by key: the last synced values, kept on
 * disk between runs. A key the server never sent reads as null, and its config object keeps its
 * defaults.
 */
public class ConfigQuery {
    private static final String SP_NAME = "epaysdk_remote_configs";
    private static final ConfigQuery INSTANCE = new ConfigQuery();
    /**
     * Concurrent because sync results are written while any thread may read; it holds no nulls,
     * which is why a null value is removed below.
     */
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    /**
     * Null until sync receives a context; until then nothing is read from or written to disk.
     */
    private SharedPreferences sp;

    public static ConfigQuery getInstance() {
        return INSTANCE;
    }

    /** Loads the configs of the last run (once a context has been seen). */
    public void preInit() {
        if (sp == null) {
            return;
        }
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            // Only String entries are taken; preferences of other types are skipped.
            if (e.getValue() instanceof String) {
                configs.put(e.getKey(), (String) e.getValue());
            }
        }
    }

    public String query(String key) {
        // A null key returns null rather than reaching the concurrent map, which rejects null
        // keys.
        return key == null ? null : configs.get(key);
    }

    /** The config object filled from the key's JSON value; untouched when there is none. */
    public <T extends IConfigFromJson> T queryCfg(String key, T cfg) {
        String value = query(key);
        // An empty or missing value, or a null cfg, returns cfg untouched with its defaults.
        if (!TextUtils.isEmpty(value) && cfg != null) {
            try {
                cfg.json(new JSONObject(value));
            } catch (Exception e) {
                // If the JSON is bad, the error is reported and cfg is returned as far as json()
                // had filled it.
                ExceptionUtil.handleException(e, "EP0170");
            }
        }
        return cfg;
    }

    /** Asks the server for all configs and keeps them. */
    public void sync(final Context context, JSONObject params, final ISyncCallBack callBack) {
        // The preferences are opened once, through the application context, and loaded at that
        // moment.
        if (context != null && sp == null) {
            sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            preInit();
        }
        JSONObject request = params == null ? new JSONObject() : params;
        // The caller's params object is changed in place, with configQuery set to an empty array.
        LogicUtil.jsonPut(request, "configQuery", new JSONArray());
        HttpClient.startRequest("query_config.data", request, false, null, new ConfigQueryNetCallback<ConfigResponse>() {
            @Override
            public void success(FragmentActivity activity, ConfigResponse response) {
                Map<String, String> got = new HashMap<>();
                if (response != null && response.configInfos != null) {
                    // If no context has been seen, the results update memory only.
                    SharedPreferences.Editor editor = sp == null ? null : sp.edit();
                    // Keys missing from the answer keep their old values, so a sync merges rather
                    // than replaces.
                    for (ConfigObj obj : response.configInfos) {
                        if (obj == null || obj.key == null) {
                            continue;
                        }
                        // The got map keeps null values, so the callback also sees keys the server
                        // cleared.
                        got.put(obj.key, obj.val);
                        if (obj.val == null) {
                            configs.remove(obj.key);
                        } else {
                            configs.put(obj.key, obj.val);
                        }
                        if (editor != null) {
                            // putString with null removes the stored key, matching the removal
                            // from memory.
                            editor.putString(obj.key, obj.val);
                        }
                    }
                    if (editor != null) {
                        // A single asynchronous write covers the whole batch.
                        editor.apply();
                    }
                }
                // Called only after a successful sync; a failed one never reaches callBack.
                if (callBack != null) {
                    callBack.success(new SdkDmConfigs(got));
                }
            }
        }, false);
    }
}
