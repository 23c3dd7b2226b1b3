/*
 * Base of the server answers; it reads the fields every answer shares, and only subclasses
 * construct it.
 */
package com.netease.mpay.aas.origin.model;

import org.json.JSONObject;

/**
 * The anti-addiction server's answer to one event: code 0 is success, any other code an error
 * with its message.
 */
public class AasResult {
    public int code;
    public String message;
    /** Server time (seconds). */
    public long timeStamp;

    /**
     * Missing fields read as 0, and a missing message reads as an empty string.
     */
    protected AasResult(JSONObject json) {
        code = json.optInt("code");
        message = json.optString("msg");
        timeStamp = json.optLong("server_now");
    }
}
