/*
 * Keeps each store's cipher key as a hex string in one shared private preferences file, keyed by
 * store name. The constructor and load only read that entry, while getKey reads it and, if it is
 * missing, makes and saves one.
 */
package com.netease.mpay.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * The cipher key of one local store, made at random the first time the store needs it and kept
 * in the app's preferences. load() reads the key without making one (null when there is none).
 */
public class StoreKey {
    private static final String PREFS = "netease_mpay_store_keys";

    public final String key;
    private final Context context;
    private final String storeName;

    public StoreKey(Context context, String storeName) {
        this.context = context;
        this.storeName = storeName;
        // Read once here and never refreshed, so it stays null for a store that had no key at
        // construction, even after getKey makes one.
        this.key = prefs(context).getString(storeName, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static StoreKey load(Context context, String storeName) {
        return new StoreKey(context, storeName);
    }

    /**
     * Re-reads the saved key on every call; synchronized on this instance, so two calls on it
     * cannot both make a key.
     */
    public synchronized String getKey() {
        String k = prefs(context).getString(storeName, null);
        if (k == null) {
            // 16 random bytes become 32 hex characters.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // %02x on a negative byte still gives two digits, e.g. -1 becomes ff.
                sb.append(String.format("%02x", b));
            }
            k = sb.toString();
            prefs(context).edit().putString(storeName, k).apply();
        }
        return k;
    }
}
