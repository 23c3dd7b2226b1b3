/*
 * The two HTTP methods fetch supports; getValue is the string handed to HttpURLConnection.
 */
package com.netease.ntunisdk.core.network;

public enum UrlMethod {
    GET("GET"),
    POST("POST");

    private final String value;

    UrlMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
