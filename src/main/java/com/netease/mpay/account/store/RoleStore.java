/*
 * Keeps, per user id, a map from a role key to the full role info last marked as uploaded.
 * isRoleUploaded checks new info against that map to tell whether the same info was already sent.
 */
package com.netease.mpay.account.store;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The role info last uploaded for each role (role and server id) of each user of one game, so
 * the same info is not sent twice.
 */
public class RoleStore {
    private static final Type ROLES = new TypeToken<HashMap<String, HashMap<String, String>>>() {
    }.getType();
    private final JsonPrefs prefs;

    public RoleStore(Context context, String gameId) {
        prefs = new JsonPrefs(context, gameId, "roles");
    }

    private static String roleKey(Map<String, String> roleInfo) {
        // Joins the role and server ids: role_id "r1" and host_id "s2" give "r1@s2". A missing
        // field appears as "null".
        return roleInfo.get("role_id") + "@" + roleInfo.get("host_id");
    }

    public boolean isRoleUploaded(String userId, Map<String, String> roleInfo) {
        HashMap<String, HashMap<String, String>> roles = prefs.read(userId, ROLES);
        // Compares the whole stored map with the new one, so a change in any field reports not
        // uploaded.
        return roles != null && roleInfo.equals(roles.get(roleKey(roleInfo)));
    }

    public void markRoleUploaded(String userId, Map<String, String> roleInfo) {
        HashMap<String, HashMap<String, String>> roles = prefs.read(userId, ROLES);
        if (roles == null) {
            roles = new HashMap<String, HashMap<String, String>>();
        }
        // Copied into a HashMap to match the ROLES type that the map is read back as.
        roles.put(roleKey(roleInfo), new HashMap<String, String>(roleInfo));
        prefs.write(userId, roles);
    }
}
