/*
 * Writes the two status pairs of a reply into the request JSON. errorCode and errorMsg give the
 * outcome of the operation, and respCode and respMsg say whether the request was handled. Each
 * pair has success and exception shortcuts.
 */
package com.netease.ntunisdk.switchlaunchicon;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultWriter {

    /**
     * put overwrites existing keys, so a later call replaces an earlier outcome on the same
     * object.
     */
    public static void putError(JSONObject json, int errorCode, String errorMsg) throws JSONException {
        json.put(SwitchIconConstants.ERROR_CODE, errorCode);
        json.put(SwitchIconConstants.ERROR_MSG, errorMsg);
    }

    public static void putErrorException(JSONObject json, Throwable t) throws JSONException {
        // The message embeds t.toString(). For example, an IllegalStateException("x") gives
        // "exception: java.lang.IllegalStateException: x", with code 999.
        putError(json, SwitchIconConstants.ERROR_CODE_EXCEPTION, "exception: " + t);
    }

    public static void putSuccess(JSONObject json) throws JSONException {
        putError(json, SwitchIconConstants.ERROR_CODE_SUCCESS, "success");
    }

    public static void putResp(JSONObject json, int respCode, String respMsg) throws JSONException {
        json.put(SwitchIconConstants.RESP_CODE, respCode);
        json.put(SwitchIconConstants.RESP_MSG, respMsg);
    }

    public static void putRespException(JSONObject json, Throwable t) throws JSONException {
        putResp(json, SwitchIconConstants.RESP_CODE_EXCEPTION, "exception: " + t);
    }

    public static void putRespSuccess(JSONObject json) throws JSONException {
        putResp(json, SwitchIconConstants.RESP_CODE_SUCCESS, "success");
    }
}
