/*
 * Plain mutable holder for a response's headers, status code, content encoding, redirect location,
 * charset and unread body stream.
 */
package com.netease.mpay.httpdns;

import java.io.InputStream;
import java.util.HashMap;

public final class HttpResult {
    public HashMap<String, String> headers;

    public String contentEncoding;

    public String location;

    public String charset;

    public InputStream inputStream;

    public int statusCode;
}
