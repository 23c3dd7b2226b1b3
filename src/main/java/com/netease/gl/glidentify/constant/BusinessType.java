/*
 * Enum of the guarded businesses, with no state or behaviour of its own.
 */
package com.netease.gl.glidentify.constant;

/** What the identification guards: login or pay, each also as a "limit" variant. */
public enum BusinessType {
    LOGIN,
    LOGIN_LIMIT,
    PAY,
    PAY_LIMIT
}
