/*
 * Wraps one nullable Boolean, so a reply can carry true, false or no value.
 */
package com.netease.mpay.server.response;

public class BooleanResp extends BaseResponse {
    public BooleanResp(Boolean v) {
        value = v;
    }

    public Boolean value;
}
