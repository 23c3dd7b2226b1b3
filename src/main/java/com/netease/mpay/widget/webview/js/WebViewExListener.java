/*
 * The callback surface of a page that hosts a WebViewEx. The first group relays the web view's
 * client events, in both their URL-only and WebResourceRequest forms. The second group repeats the
 * JS bridge calls of JsCallback2, except openExternalUrl and setInterceptPrefixes, so the host can
 * handle page events and bridge calls in one place.
 */
package com.netease.mpay.widget.webview.js;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * What a page hosting a WebViewEx hears from it: the web view's own events and the calls the
 * loaded page makes through the JS bridge.
 */
public interface WebViewExListener {
    // web view events
    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    /**
     * The request form carries the method, headers and main-frame flag that the URL-only form
     * above lacks.
     */
    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

    boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onProgressChanged(WebView view, int progress);

    void onReceivedTitle(WebView view, String title);

    /**
     * Carries the web view's own error details for a failing URL, while onError below carries only
     * a load status code.
     */
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onError(int loadStatus);

    // JS bridge calls
    void toast(String text);

    void alert(String text);

    void onUserLogout();

    void onQrcodeLogin(String sdkUserId, String token);

    void onUrsMobileLogin(String urs);

    void onReady();

    void onUserLogin(String userInfo);

    void onLogout(String logoutInfo);

    void changeNavigationTitle(String title);

    void setBackButton(boolean visible);

    void closeWindow();

    void jumpToMobileChangePage();

    void onMobileChanged(String mobile);

    void onSignOneStepPay(String payInfo);

    void onPayFinished(int payResult);

    void onPayRedirect(int redirect);

    void onTokenRefresh(String newToken);

    void saveToClipboard(String text);

    void saveImage(String base64);

    void clientLog(String json);

    void onVerify(String ticket);

    void onRealnameVerify(String cert);

    void onYiDunAliveDetect(String bizNo);

    void onGLFaceDetect(String bizNo);

    void onVerifyFailure(String reason);

    void onVerifyRelatedMobile();

    void onVerifyRelatedMobile(String mobile);

    void onMobileBindRelatedAccount(String mobile);
}
