/*
 * Immutable code and message pair; toString gives "code: message", for example "-1: network error:
 * timeout".
 */
package com.netease.ntunisdk.core.model;

/** An error code and message from a server call. */
public class ApiError {
    public final int code;
    public final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
