/*
 * Writes one log line through Logger2 each time a role is entered; nothing is sent or stored by
 * this class.
 */
package com.netease.mpay;

/**
 * Notes the role the game entered (role id and server id) in the SDK's log, whether or not the
 * role upload is turned on.
 */
public class RoleTracker {
    public static void report(String roleId, String hostId) {
        Logger2.log("role entered: " + roleId + " on server " + hostId);
    }
}
