/*
 * Wraps a JSONObject reply, stored exactly as the constructor receives it.
 */
package com.netease.mpay.server.response;

import org.json.JSONObject;

public class JsonResp extends BaseResponse {
    public JsonResp(JSONObject json) {
        this.json = json;
    }

    public JSONObject json;
}
