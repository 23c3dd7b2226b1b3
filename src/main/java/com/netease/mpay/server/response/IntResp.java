/*
 * Wraps one nullable Integer, so a reply can also carry no number.
 */
package com.netease.mpay.server.response;

public class IntResp extends BaseResponse {
    public IntResp(Integer value) {
        this.value = value;
    }
    public Integer value;
}
