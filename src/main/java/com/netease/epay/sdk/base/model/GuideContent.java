/*
 * Plain holder for a failure guide's title, text and link url.
 */
package com.netease.epay.sdk.base.model;

/**
 * A guide the server sends with a failure (text and where its link leads).
 */
public class GuideContent {
    public String title;
    public String content;
    public String url;
}
