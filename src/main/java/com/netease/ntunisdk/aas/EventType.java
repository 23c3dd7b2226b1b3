/*
 * The four role events, from the check before entry through to quitting.
 */
package com.netease.ntunisdk.aas;

/** The role events the module reports to the anti-addiction server. */
public enum EventType {
    CHECK_ENTER,
    ENTER,
    TIMING,
    QUIT
}
