/*
 * Wraps a bridge message and reads its "feature" string, which is empty when the key is absent.
 */
package com.netease.epay.sdk.h5c.msg;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import org.json.JSONObject;

public class CanIUseMsg extends BaseMsg {
    public String feature;

    public CanIUseMsg(JSONObject data) {
        super(data);
        feature = data.optString("feature");
    }
}
