package com.netease.mpay.account.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the ticket values the service handed out (with the settings at init), each once.
 */
public class TicketStore {
    private final JsonPrefs prefs;

    public TicketStore(Context context, String gameId) {
        prefs = new JsonPrefs(context, gameId, "config");
    }

    public synchronized void add(String value) {
        String[] kept = prefs.read("tickets", String[].class);
        ArrayList<String> values = new ArrayList<String>();
        if (kept != null) {
            values.addAll(Arrays.asList(kept));
        }
        if (value != null && !values.contains(value)) {
            values.add(value);
            prefs.write("tickets", values.toArray(new String[0]));
        }
    }
}
