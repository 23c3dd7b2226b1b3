/*
 * Holds the two values the Weibo login needs; both are final and set once at construction.
 */
package com.netease.mpay.auth;

/**
 * The Weibo platform setting (platform 3): the app key and the redirect URL registered for it.
 */
public class WeiboAuthParam {
    public final String appKey;
    public final String redirectUrl;

    public WeiboAuthParam(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }
}
