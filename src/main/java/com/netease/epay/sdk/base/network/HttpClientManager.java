/*
 * Builds one shared OkHttpClient on first use and returns that same instance on every later call;
 * synchronized so two threads cannot build two clients.
 */
package com.netease.epay.sdk.base.network;

import com.netease.epay.okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * A plain client for requests to hosts other than the SDK's server (bank gateways): none of the
 * SDK's interceptors, and redirects are handed to the caller rather than followed.
 */
public class HttpClientManager {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            // 10 s to connect and 40 s to read; with redirects off, a 3xx answer comes back as it
            // is, Location header included.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .build();
        }
        return client;
    }
}
