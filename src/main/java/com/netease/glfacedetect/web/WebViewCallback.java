/*
 * Listener that a page screen implements for title, page start and finish, and URL-override
 * events; GLWebChromeClient forwards only the title.
 */
package com.netease.glfacedetect.web;

import android.webkit.WebView;

/** What a page's screen hears from its web view. */
public interface WebViewCallback {
    void onReceivedTitle(WebView webView, String title);

    void onHandleOverrideUrl(boolean has);

    void onPageStarted(WebView webView, String url);

    void onPageFinished(boolean isSuccess, String url);
}
