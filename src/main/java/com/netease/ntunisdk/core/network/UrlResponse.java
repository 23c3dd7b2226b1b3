/*
 * Raw status and body bytes; send fills content with an empty array rather than null when there is
 * no body.
 */
package com.netease.ntunisdk.core.network;

/** Status code and body bytes of an answered call. */
public class UrlResponse {
    public int code;
    public byte[] content;

    public UrlResponse(int code, byte[] content) {
        this.code = code;
        this.content = content;
    }
}
