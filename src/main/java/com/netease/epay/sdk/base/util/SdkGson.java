/*
 * Holds a single Gson instance, created once at class load and returned on every call.
 */
package com.netease.epay.sdk.base.util;

import com.google.gson.Gson;

/**
 * The one Gson the SDK parses server answers with.
 */
public class SdkGson {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
