/*
 * One instance per appKey/appSecret pair, created lazily and reused for the process lifetime. The
 * fetched server config lives in a volatile field backed by SharedPreferences named from the
 * pair's key, so a config from an earlier run is loaded on first read. The static fields are
 * shared by all agents.
 */
package com.netease.mcount.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.ServerUrls;
import com.netease.mcount.security.MapFileCipher;
import com.netease.mcount.util.LogUtil2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of one agent (appKey/appSecret pair): what the app sets and the server config it last
 * fetched, kept in the agent's preferences.
 */
public class AppConfig2 {
    /**
     * Keyed by LogUtil2.makeKey of the pair, the same key that names the preferences, queue file
     * and configure entries.
     */
    private static final Map<String, AppConfig2> instances = new ConcurrentHashMap<String, AppConfig2>();

    /** elapsedRealtime at the last time sync, and the corrected wall-clock time at that moment. */
    public static long syncElapsedRealtime;
    public static long correctedTimeMillis;

    public final String appKey;
    public final String appSecret;

    public String keyDataSubAppKey;
    /**
     * LogUploader sends subAppKey and appUniqueId when they are set, and falls back to these two
     * only when the app-set values are null.
     */
    public String keyDataAppUniqueId;
    public String appChannel;
    public String appUniqueId;
    public String loginChannel;
    public String subAppKey;
    public boolean debugMode;
    public boolean mapFileEncryptInDebug;
    public int crcType;

    /**
     * Volatile so that a config stored by one thread is visible to uploads running on the alarm
     * thread.
     */
    private volatile ServerConfig serverConfig;

    private AppConfig2(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public static AppConfig2 getInstance(String appKey, String appSecret) {
        String key = LogUtil2.makeKey(appKey, appSecret);
        AppConfig2 config = instances.get(key);
        if (config == null) {
            synchronized (instances) {
                // The second lookup inside the lock stops two threads that both missed on the
                // lock-free path from creating two instances for one key.
                config = instances.get(key);
                if (config == null) {
                    config = new AppConfig2(appKey, appSecret);
                    instances.put(key, config);
                }
            }
        }
        return config;
    }

    /** The log server: the client-log URL the host SDK set, else the built-in one. */
    public static String serverUrl() {
        String url = ClientLogAgent.getInst().getClientLogUrl();
        // An empty URL counts as unset; for example, setClientLogUrl("") still uses
        // ServerUrls.mcountUrl.
        return url == null || url.length() == 0 ? ServerUrls.mcountUrl : url;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mcount_" + LogUtil2.makeKey(appKey, appSecret), Context.MODE_PRIVATE);
    }

    /** The stored server config, or the defaults before any fetch. */
    public ServerConfig getServerConfig(Context context) {
        ServerConfig config = serverConfig;
        if (config != null) return config;
        // A null context skips the disk read entirely and goes straight to the defaults.
        String stored = context == null ? null : prefs(context).getString("server_config", null);
        if (stored != null) {
            try {
                config = ServerConfig.fromJson(new JSONObject(stored));
            } catch (JSONException e) {
                // A stored value that does not parse is logged, and the defaults are used.
                LogUtil2.logException(e);
            }
        }
        // Defaults are not cached, so until a config is stored each call re-reads preferences and
        // builds a new ServerConfig. A loaded config is cached, and later calls never touch disk.
        if (config == null) return new ServerConfig();
        serverConfig = config;
        return config;
    }

    public void setServerConfig(Context context, ServerConfig config) {
        serverConfig = config;
        // The memory field is set before the write, so readers on other threads see the new config
        // at once. commit() then writes the preferences synchronously.
        prefs(context).edit().putString("server_config", config.toJson().toString()).commit();
    }

    /** A server config has been fetched (in this run or an earlier one). */
    public boolean isReady(Context context) {
        // Tests only whether a config exists in memory or storage; it neither loads nor parses the
        // stored value.
        return serverConfig != null || (context != null && prefs(context).contains("server_config"));
    }

    public MapFileCipher.Options getCipherOptions() {
        // A new Options object is built on every call from the current fields, so later changes to
        // crcType or the debug flags apply to the next call.
        return new MapFileCipher.Options(crcType, debugMode, mapFileEncryptInDebug);
    }
}
