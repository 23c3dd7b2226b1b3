/*
 * Holds a request's url, header flag and parameters, builds the parameters lazily and keeps a
 * one-time retry flag. params is synchronized, so concurrent callers share the result of one
 * callback call.
 */
package com.netease.epay.sdk.base.network;

import org.json.JSONObject;

/**
 * One SDK request: its API path and parameters (given, or supplied when sent). Travels as the
 * OkHttp request's tag; UrlSuffixInterceptor turns it into the body.
 */
public class EpayNetRequest {
    public final String url;
    public final boolean needTokenHeader;
    public JSONObject reqParams;
    private final IParamsCallback paramsCallback;
    public long sentRequestAtMillis;
    private boolean retried;

    public EpayNetRequest(String url, boolean needTokenHeader, JSONObject reqParams, IParamsCallback paramsCallback) {
        this.url = url;
        this.needTokenHeader = needTokenHeader;
        this.reqParams = reqParams;
        this.paramsCallback = paramsCallback;
    }

    /** The parameters; those of a params callback are asked for once. */
    public synchronized JSONObject params() {
        if (reqParams == null && paramsCallback != null) {
            reqParams = paramsCallback.getJsonObject();
        }
        // The empty fallback object is not stored, so a callback that returned null is asked again
        // on the next call.
        return reqParams == null ? new JSONObject() : reqParams;
    }

    /** A request is retried once. */
    public boolean canRetry() {
        // retried starts false, so canRetry is true until markRetry is called and false from then
        // on.
        return !retried;
    }

    public void markRetry() {
        retried = true;
    }
}
