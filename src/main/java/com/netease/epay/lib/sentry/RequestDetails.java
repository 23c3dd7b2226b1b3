/*
 * A holder that the resolver builds and that transport factories receive: the endpoint URL and the
 * headers, both kept as given with no copying.
 */
package com.netease.epay.lib.sentry;

import java.net.URL;
import java.util.Map;

/**
 * Where an envelope is posted and with which headers.
 */
public class RequestDetails {
    private final URL url;
    private final Map<String, String> headers;

    public RequestDetails(URL url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public URL getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
