/*
 * Wraps the raw JSON of a bridge call and hands it back through json(), which returns the data
 * field inherited from BaseMsg.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

/**
 * The data of an H5C bridge call whose handler reads its fields directly.
 */
public class H5cMsg extends BaseMsg {

    public H5cMsg(JSONObject data) {
        super(data);
    }

    public JSONObject json() {
        return data;
    }
}
