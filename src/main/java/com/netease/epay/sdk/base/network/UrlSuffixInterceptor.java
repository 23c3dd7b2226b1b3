/*
 * Turns OkHttp requests tagged with an EpayNetRequest into JSON POSTs built from that request's
 * parameters. It adds the session token header when the request asks for it.
 */
package com.netease.epay.sdk.base.network;

import com.netease.epay.okhttp3.Interceptor;
import com.netease.epay.okhttp3.MediaType;
import com.netease.epay.okhttp3.Request;
import com.netease.epay.okhttp3.RequestBody;
import com.netease.epay.okhttp3.Response;
import com.netease.epay.sdk.base.core.BaseData;

import java.io.IOException;

/**
 * Makes the HTTP request of an EpayNetRequest: its parameters as the JSON body of a POST, and the
 * session token header when the request needs it.
 */
public class UrlSuffixInterceptor implements Interceptor {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Object tag = request.tag();
        // Untagged requests, and those that already carry a body, pass unchanged, so a request is
        // never rebuilt or given a second body.
        if (!(tag instanceof EpayNetRequest) || request.body() != null) {
            return chain.proceed(request);
        }
        EpayNetRequest epayRequest = (EpayNetRequest) tag;
        // The parameters are serialised here, as the request goes out, so they are the values at
        // send time.
        Request.Builder builder = request.newBuilder()
                .post(RequestBody.create(JSON, epayRequest.params().toString()));
        // The session is read for each request; without one, the header is left out even when it
        // is needed.
        String sessionId = BaseData.getBus().sessionId;
        if (epayRequest.needTokenHeader && sessionId != null) {
            builder.header("X-Epay-Token", sessionId);
        }
        return chain.proceed(builder.build());
    }
}
