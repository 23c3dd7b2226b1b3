/*
 * Holds the base URL strings for the two statistics services as constants.
 */
package com.netease.mcount;

public class ServerUrls {
    public static final String mcountUrl = "https://ipv6.stats-service.example";

    public static final String analyticsUrl = "https://analytics.stats-service.example";
}
