/*
 * Keeps the server prefix in one static field: setUrl replaces it and mergeUrl builds request
 * addresses from it, while getUrl and isTestUrl read it as it stands.
 */
package com.netease.epay.sdk.base.core;

import android.text.TextUtils;

import com.netease.epay.sdk.base.BuildConfig;

/**
 * Where the SDK's server is. The address is the build's (BuildConfig.urlPrefix) unless the host
 * sets another with setUrl.
 */
public class SdkConfig {
    public static boolean isLogEnable = BuildConfig.LOG_DEBUG;
    public static boolean enableCrashCheck = true;
    private static String url = BuildConfig.urlPrefix;

    public static String getUrl() {
        return url;
    }

    /** Points the SDK at another server (its API prefix, e.g. "https://host/sdk_api/v1/"). */
    public static void setUrl(String urlPrefix) {
        // A null or empty prefix is ignored and the current one stays; a prefix without the final
        // slash gets one, so ".../v1" is stored as ".../v1/".
        if (!TextUtils.isEmpty(urlPrefix)) {
            url = urlPrefix.endsWith("/") ? urlPrefix : urlPrefix + "/";
        }
    }

    /**
     * Checks the current prefix, so the answer follows any earlier setUrl call.
     */
    public static boolean isTestUrl() {
        return url.contains(BuildConfig.EX_HOST_URL);
    }

    /** The full address of an API path ("pay.htm"); a full URL stays as it is. */
    public static String mergeUrl(String path) {
        // A null path yields the bare prefix.
        if (path == null) {
            return url;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A leading slash is dropped so it isn't doubled after the prefix's own, e.g. "/pay.htm"
        // and "pay.htm" both give prefix + "pay.htm".
        return url + (path.startsWith("/") ? path.substring(1) : path);
    }
}
