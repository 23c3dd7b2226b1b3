/*
 * Stores a game's UuidRecord and GuestRecord as Gson JSON under the keys uuid and guest, in one
 * private preferences file per store name. Reads parse the JSON back and return null when the key
 * is absent; getGuestRecord replaces that null with a new record. Each reset removes only its own
 * key.
 */
package com.netease.mpay.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.netease.mpay.account.model.GuestRecord;
import com.netease.mpay.data.model.UuidRecord;

/**
 * The guest identity and guest-reminder state of one game, in the app's private preferences (the
 * copies outside the app are LegacyGuestStore's and MediaGuestStore's).
 */
public class GuestRecordStore {
    private static final Gson GSON = new Gson();
    private final SharedPreferences prefs;

    public GuestRecordStore(Context context, String storeName) {
        prefs = context.getApplicationContext().getSharedPreferences("netease_mpay_guest_" + storeName, Context.MODE_PRIVATE);
    }

    private <T> T read(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        // Gson throws on text that is not valid JSON for the type; nothing here catches it.
        return json != null ? GSON.fromJson(json, type) : null;
    }

    /** The stored guest identity, or null. */
    public UuidRecord getUuidRecord() {
        return read("uuid", UuidRecord.class);
    }

    public void saveUuidRecord(UuidRecord record) {
        // A null record is written as the JSON text null, which reads back as null.
        prefs.edit().putString("uuid", GSON.toJson(record)).apply();
    }

    public void resetUuidRecord() {
        // Afterwards getUuidRecord returns null.
        prefs.edit().remove("uuid").apply();
    }

    /** Never null: an empty record before the first save. */
    public GuestRecord getGuestRecord() {
        GuestRecord record = read("guest", GuestRecord.class);
        return record != null ? record : new GuestRecord();
    }

    public void saveGuestRecord(GuestRecord record) {
        prefs.edit().putString("guest", GSON.toJson(record)).apply();
    }

    public void resetGuestRecord() {
        // Afterwards getGuestRecord returns a new empty record.
        prefs.edit().remove("guest").apply();
    }
}
