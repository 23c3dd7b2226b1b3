/*
 * Persists a list of GameEvent objects as one JSON array string in the app's private preferences
 * file. init keeps the application context and runs a one-time migration, guarded by a persisted
 * flag. The migration reads the same key from the default preferences, splits it on '$' and saves
 * the parsed events in JSON form. Every read and write goes through helpers that log and fall back
 * when no context is set: getPrefs then returns null and the call throws NullPointerException.
 * Loading a corrupt string clears the stored value and yields an empty list.
 */
package com.netease.mpay.aas.origin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.netease.mpay.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GameEventStore {
    private static final String KEY_GAME_EVENT = "game_events_key";

    private static final String KEY_IS_MIGRATED = "is_data_migrated_key";

    private static Context appContext;
    /**
     * Returns defaultVal before init: getPrefs gives null, and the resulting NullPointerException
     * is caught.
     */
    private static String getStringSafe(String key, String defaultVal) {
        try {
            return getPrefs().getString(key, defaultVal);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }
        return defaultVal;
    }

    /**
     * Empty array entries are skipped. A JSONException or NullPointerException while parsing
     * clears the stored string, so one bad value does not fail every later load.
     */
    public static ArrayList<GameEvent> loadEvents() {
        String jsonArray = getStringSafe(KEY_GAME_EVENT, "");
        if (TextUtils.isEmpty(jsonArray)) {
            return new ArrayList<GameEvent>();
        } else {
            try {
                final JSONArray array = new JSONArray(jsonArray);
                ArrayList<GameEvent> events = new ArrayList<GameEvent>(array.length());
                for (int index = 0; index < array.length(); ++index) {
                    if (!TextUtils.isEmpty(array.getString(index))) {
                        events.add(GameEvent.fromJson(array.getString(index)));
                    }
                }
                return events;
            } catch (JSONException e) {
                Logger2.logException(e);
                putStringSafe(KEY_GAME_EVENT, "");
                return new ArrayList<GameEvent>();
            } catch (NullPointerException e) {
                Logger2.logException(e);
                putStringSafe(KEY_GAME_EVENT, "");
                return new ArrayList<GameEvent>();
            }
        }
    }

    /**
     * A null context is ignored. If getApplicationContext returns null, the given context is kept
     * instead. Migration runs here because it needs a context.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            migrateLegacyEvents();
        }
    }

    /**
     * A null or empty list stores "", which loadEvents reads as no events; null entries are left
     * out.
     */
    public static void saveEvents(ArrayList<GameEvent> events) {
        String jsonArray = "";
        if (events != null && events.size() != 0) {
            JSONArray array = new JSONArray();
            for (int index = 0; index < events.size(); ++index) {
                if (events.get(index) != null) {
                    array.put(events.get(index).toJson());
                }
            }
            jsonArray = array.toString();
        }
        putStringSafe(KEY_GAME_EVENT, jsonArray);
    }

    private static boolean getBooleanSafe(String key, boolean defaultVal) {
        try {
            return getPrefs().getBoolean(key, defaultVal);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }
        return defaultVal;
    }

    /**
     * Skipped once the flag is set. An absent old value gives "", whose split yields one empty
     * piece that is skipped, so an empty list is saved. The flag is written only after saving.
     */
    private static void migrateLegacyEvents() {
        if (!getBooleanSafe(KEY_IS_MIGRATED, false)) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(appContext);
            String oldEvents = preference.getString(KEY_GAME_EVENT, "");
            String[] splits = oldEvents.split("\\$");
            ArrayList<GameEvent> events = new ArrayList<GameEvent>(splits.length);
            for (String split : splits) {
                if (!TextUtils.isEmpty(split)) {
                    events.add(GameEvent.fromJson(split));
                }
            }
            saveEvents(events);
            putBooleanSafe(KEY_IS_MIGRATED, true);
        }
    }

    private static void putStringSafe(String key, String val) {
        try {
            getPrefs().edit().putString(key, val).apply();
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }
    }

    private static void putBooleanSafe(String key, boolean value) {
        try {
            getPrefs().edit().putBoolean(key, value).apply();
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }
    }
    /**
     * Null before init; callers rely on the resulting NullPointerException being caught.
     */
    private static SharedPreferences getPrefs() {
        if (appContext == null) {
            return null;
        }
        return appContext.getSharedPreferences("com.netease.mpay.aas.origin_store", Context.MODE_PRIVATE);
    }
}
