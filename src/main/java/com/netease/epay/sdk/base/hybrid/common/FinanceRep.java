/*
 * A reply to a bridge call. The factory methods fill code, message and command, a handler may set
 * result afterwards, and toJson turns all four fields into the object sent back to the page.
 */
package com.netease.epay.sdk.base.hybrid.common;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * The answer of a bridge call: its code (0 success), a message, the command, and its result.
 */
public class FinanceRep {
    public int code;
    public String msg;
    public String command;
    public JSONObject result;

    public static FinanceRep createRep(int code, String command) {
        return createRep(code, null, command);
    }

    public static FinanceRep createRep(int code, String msg, String command) {
        FinanceRep rep = new FinanceRep();
        rep.code = code;
        rep.msg = msg;
        rep.command = command;
        return rep;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "code", code);
        LogicUtil.jsonPut(json, "msg", msg);
        LogicUtil.jsonPut(json, "command", command);
        // result stays null unless a caller set it, as FinanceHandler.createRep does when given a
        // JSONObject.
        LogicUtil.jsonPut(json, "result", result);
        return json;
    }
}
