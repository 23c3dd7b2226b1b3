/*
 * Carries a name and a byte array, both stored exactly as the constructor receives them.
 */
package com.netease.mpay.server.response;

public class BytesResp extends BaseResponse {
    public String name;
    public byte[] data;

    public BytesResp(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
