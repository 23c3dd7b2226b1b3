/*
 * Copies a WebResourceRequest's URL, method and headers into plain fields so interception code can
 * work on them; from filters out the requests that are not copied.
 */
package com.netease.mpay.widget.net;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * A web view's sub-resource request as NetworkState.intercept sees it. Main-frame loads and
 * non-http(s) URLs are not taken (from returns null): the web view loads and reports those itself.
 */
public class WebRequestInfo {
    public final String url;
    public final String method;
    public final Map<String, String> headers;

    private WebRequestInfo(String url, String method, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.headers = headers;
    }

    public static WebRequestInfo from(WebResourceRequest request) {
        // A null request and a request with no URL both give null, the same as a main-frame load.
        if (request == null || request.getUrl() == null || request.isForMainFrame()) {
            return null;
        }
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        // Scheme checks ignore case, so HTTPS passes; a null scheme (a relative URI) fails both
        // checks and also gives null.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }
        return new WebRequestInfo(uri.toString(), request.getMethod(), request.getRequestHeaders());
    }
}
