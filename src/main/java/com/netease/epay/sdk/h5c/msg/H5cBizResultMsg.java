/*
 * Parses the result object of setH5CBusinessResult and writes it back out, deriving isSuccess from
 * the code at parse time.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * The business result an H5C page sets (setH5CBusinessResult): code, message, data, and whether
 * the flow ends at once.
 */
public class H5cBizResultMsg extends BaseMsg {
    public String code;
    public String msg;
    public JSONObject data;
    public boolean shouldExit;
    public boolean isSuccess;

    public H5cBizResultMsg(JSONObject json) {
        super(json);
        code = json.optString("code");
        msg = json.optString("msg");
        data = json.optJSONObject("data");
        shouldExit = json.optBoolean("shouldExit");
        // isSuccess is true only for the exact string "000000"; a missing code reads as empty and
        // so gives false.
        isSuccess = "000000".equals(code);
    }

    /**
     * Writes code, msg, data and shouldExit, but leaves isSuccess out; a null result gives null.
     */
    public static JSONObject toJson(H5cBizResultMsg result) {
        if (result == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "code", result.code);
        LogicUtil.jsonPut(json, "msg", result.msg);
        LogicUtil.jsonPut(json, "data", result.data);
        LogicUtil.jsonPut(json, "shouldExit", result.shouldExit);
        return json;
    }
}
