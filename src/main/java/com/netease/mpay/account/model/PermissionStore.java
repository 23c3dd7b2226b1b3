/*
 * Keeps a game's consent data as a KeyedRecord. The two string lists go into the map as JSON array
 * text, flags as "1"/"0", and the two states as decimal text. It overrides writeTo and readFrom
 * directly, so writeFields and readFields are never reached for it. add and removeRecord act as
 * set inserts that ignore null and duplicates and keep insertion order.
 */
package com.netease.mpay.account.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local consent state of a game: the permissions the user was already asked for, records the user
 * removed, the guest-data recovery and cloud-bridge flags, and the shown states of the privacy
 * and self-check prompts (0 unknown, 1 shown/agreed, 2 hidden/refused).
 */
public class PermissionStore extends KeyedRecord {
    public ArrayList<String> permissions = new ArrayList<String>();
    public ArrayList<String> removed = new ArrayList<String>();
    public boolean guestRecoverChecked;
    public boolean bridgeInitialized;
    public String guestContent;
    public String packageName;
    public int agreeState;
    public int state;

    public void add(String permission) {
        // A linear contains check keeps each permission once; null is ignored.
        if (permission != null && !permissions.contains(permission)) {
            permissions.add(permission);
        }
    }

    public boolean contains(String permission) {
        return permissions.contains(permission);
    }

    /** The record (a guest token) was removed by the user and must not come back. */
    public boolean isRemoved(String record) {
        return record != null && removed.contains(record);
    }

    public void removeRecord(String record) {
        if (record != null && !removed.contains(record)) {
            removed.add(record);
        }
    }

    @Override
    void writeTo(HashMap<String, String> target) {
        // Both lists are always written, as "[]" when empty, so a later read finds an empty list
        // rather than a missing key.
        putString(target, "permissions", new org.json.JSONArray(permissions).toString());
        putString(target, "removed", new org.json.JSONArray(removed).toString());
        putBoolean(target, "guest_recover_checked", guestRecoverChecked);
        putBoolean(target, "bridge_initialized", bridgeInitialized);
        // putString skips null, so a null guestContent or packageName is left absent and reads
        // back as null.
        putString(target, "guest_content", guestContent);
        putString(target, "package_name", packageName);
        putInt(target, "agree_state", agreeState);
        putInt(target, "state", state);
    }

    @Override
    void readFrom(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        // Both lists are replaced with fresh ones and never merged with what the object held
        // before.
        permissions = list(getString(src, "permissions"));
        removed = list(getString(src, "removed"));
        guestRecoverChecked = getBoolean(src, "guest_recover_checked");
        bridgeInitialized = getBoolean(src, "bridge_initialized");
        guestContent = getString(src, "guest_content");
        packageName = getString(src, "package_name");
        // A missing or non-numeric state reads as 0, the unknown state.
        agreeState = optInt(src, "agree_state", 0);
        state = optInt(src, "state", 0);
    }

    /**
     * Null text gives an empty list. Text that is not a JSON array also gives an empty list,
     * because parsing fails before any element is added.
     */
    private static ArrayList<String> list(String json) {
        ArrayList<String> result = new ArrayList<String>();
        if (json == null) {
            return result;
        }
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                result.add(array.optString(i));
            }
        } catch (org.json.JSONException e) {
            // an unreadable list reads as empty
        }
        return result;
    }
}
