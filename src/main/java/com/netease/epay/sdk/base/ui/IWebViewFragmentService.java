/*
 * Most methods take the same arguments as the WebViewClient callbacks of the same name, so a
 * client can forward them unchanged. The rest update the page's title, back icon and action menu.
 */
package com.netease.epay.sdk.base.ui;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/** What a web page's fragment hears from its WebViewFragmentDelegate. */
public interface IWebViewFragmentService {
    /** The history changed: back now goes back in the page or closes it. */
    void changeBackIcon(WebView webView);

    void setTitleText(String title);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);

    void restoreActionMenu();
}
