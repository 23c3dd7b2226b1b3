/*
 * The six event kinds. ExecuteTask sends each kind to its own server path, and CHECK_QUERY takes
 * the default one.
 */
package com.netease.mpay.aas.origin;

/**
 * Kinds of anti-addiction events: a role's session (ENTER, TIMING, QUIT), status queries (QUERY,
 * CHECK_QUERY) and the realname check before entering (CHECK).
 */
public enum EventType {
    ENTER,
    TIMING,
    QUIT,
    QUERY,
    CHECK,
    CHECK_QUERY
}
