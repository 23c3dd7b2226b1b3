/*
 * A key and value pair whose TypedResp type is always 2.
 */
package com.netease.mpay.server.response;

public class TaggedPairResp extends TypedResp {
    public String key;
    public String value;

    public TaggedPairResp(String key, String value) {
        super(2);
        this.key = key;
        this.value = value;
    }
}
