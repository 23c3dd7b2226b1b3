/*
 * Describes a page's title bar as an immutable pair, passed to H5CWebViewActivity as a
 * Serializable intent extra.
 */
package com.netease.epay.sdk.h5c.ui;

import java.io.Serializable;

/**
 * How an H5C page is shown: with or without the native title bar.
 */
public class H5cPageConfig implements Serializable {
    /**
     * Both presets carry a null title, so the bar's text comes from the web page through
     * onPageTitle.
     */
    public static final H5cPageConfig NO_TITLE = new H5cPageConfig(false, null);
    public static final H5cPageConfig DEFAULT_TITLE = new H5cPageConfig(true, null);

    public final boolean showTitleBar;
    public final String title;

    public H5cPageConfig(boolean showTitleBar, String title) {
        this.showTitleBar = showTitleBar;
        this.title = title;
    }
}
