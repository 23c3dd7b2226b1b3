/*
 * Reduces either a parsed answer or a transport failure to a single code and message pair, so
 * callers only need isSuccess().
 */
package com.netease.glfacedetect.http.result;

import org.json.JSONObject;

/** The server's envelope {"code":..,"msg":..}; code 200 is success. */
public class GLProtoResult {
    public static final int CODE_OK = 200;

    public final int code;
    public final String msg;

    public GLProtoResult(JSONObject json) {
        // A missing or unparsable body gets the network code, so it can never count as success.
        if (json == null) {
            code = GLCommError.CODE_NETWORK;
            msg = "bad answer";
        } else {
            // A body without a usable numeric code also falls back to the network code. optString
            // yields an empty string when msg is absent.
            code = json.optInt("code", GLCommError.CODE_NETWORK);
            msg = json.optString("msg");
        }
    }

    public GLProtoResult(GLCommError error) {
        // A null error gives the network code with an empty message.
        code = error == null ? GLCommError.CODE_NETWORK : error.code;
        msg = error == null ? "" : error.message;
    }

    public boolean isSuccess() {
        return code == CODE_OK;
    }
}
