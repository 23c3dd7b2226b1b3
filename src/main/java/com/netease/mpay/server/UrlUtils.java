package com.netease.mpay.server;

/**
 * URL helpers of the server requests.
 */
public class UrlUtils {
    /** The URL without surrounding spaces and trailing slashes, so a path can follow it. */
    public static String normalize(String url) {
        String normalized = url.trim();
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }
}
