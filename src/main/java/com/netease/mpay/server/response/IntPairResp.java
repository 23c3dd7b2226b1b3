/*
 * Carries a width and a height as ints, set by the constructor.
 */
package com.netease.mpay.server.response;

public class IntPairResp extends BaseResponse {
    public IntPairResp(int w, int h) {
        width = w;
        height = h;
    }

    public int width;
    public int height;
}
