/*
 * Holds the latest SdkDataHolder as JSON under "sdk_data" in the game's shared "config" file; each
 * save replaces the previous one.
 */
package com.netease.mpay.account.store;

import android.content.Context;

import com.netease.mpay.account.model.SdkDataHolder;

/**
 * Keeps the SdkData the service gave at init.
 */
public class SdkDataStore {
    private final JsonPrefs prefs;

    public SdkDataStore(Context context, String gameId) {
        prefs = new JsonPrefs(context, gameId, "config");
    }

    /** The last SdkData holder, or null before the first init. */
    public SdkDataHolder get() {
        return prefs.read("sdk_data", SdkDataHolder.class);
    }

    public void save(SdkDataHolder holder) {
        // Saving null removes the stored holder, so get returns null again.
        prefs.write("sdk_data", holder);
    }
}
