/*
 * A response tagged with an int type, set through a package-private constructor.
 */
package com.netease.mpay.server.response;

public class TypedResp extends BaseResponse {
    public int type;

    TypedResp(int type) {
        this.type = type;
    }
}
