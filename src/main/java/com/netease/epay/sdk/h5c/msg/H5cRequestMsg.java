/*
 * Holds one network request sent from a web page: the constructor copies url, method, headers,
 * params, body, callback id and base URL out of the message JSON. String fields become empty
 * strings when their keys are missing, while headers and params stay null. The getters turn the
 * JSON objects into fresh string maps and resolve relative URLs against the base URL, and validate
 * reports the first required field that is empty.
 */
package com.netease.epay.sdk.h5c.msg;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.epay.sdk.base.hybrid.common.BaseMsg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class H5cRequestMsg extends BaseMsg {
    private String url;
    private String method;
    private JSONObject headers;
    private JSONObject params;
    private String body;
    private String callbackId;
    private String baseURL;

    public H5cRequestMsg(JSONObject msg) {
        super(msg);
        url = msg.optString("url");
        method = msg.optString("method");
        headers = msg.optJSONObject("headers");
        params = msg.optJSONObject("params");
        body = msg.optString("body");
        callbackId = msg.optString("callback");
        baseURL = msg.optString("baseURL");
    }

    public String getBody() {
        return body;
    }

    public String getCallbackId() {
        return callbackId;
    }

    /**
     * Builds a new map on each call, so a missing headers object gives an empty map; optString
     * turns non-string values into their string form.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> resultHeaders = new HashMap<>();
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                resultHeaders.put(key, headers.optString(key));
            }
        }
        return resultHeaders;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        Map<String, String> resultParams = new HashMap<>();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                resultParams.put(key, params.optString(key));
            }
        }
        return resultParams;
    }

    public String getUrl() {
        if (URLUtil.isNetworkUrl(url)) {
            return url;
        }
        if (TextUtils.isEmpty(baseURL)) {
            return url;
        } else {
            return baseURL + url;
        }
    }

    /**
     * Returns null when the request is usable, otherwise an error text for the first empty field,
     * with url checked before method.
     */
    public String validate() {
        if (url == null || url.isEmpty()) {
            return "url is empty";
        }
        if (method == null || method.isEmpty()) {
            return "method is empty";
        }
        return null;
    }
}
