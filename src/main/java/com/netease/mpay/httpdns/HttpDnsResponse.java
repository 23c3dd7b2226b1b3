/*
 * Plain mutable holder for a response's headers, status code and raw body bytes.
 */
package com.netease.mpay.httpdns;

import java.util.HashMap;

public final class HttpDnsResponse {
    public HashMap<String, String> headers;

    public int statusCode;

    public byte[] body;
}
