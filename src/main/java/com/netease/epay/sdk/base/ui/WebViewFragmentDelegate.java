/*
 * Drives a fragment's WebView. initView installs clients that toggle the progress bar and the
 * error view, and that forward page start, finish, HTTP error, title and history events to the
 * IWebViewFragmentService. loadUrl then sets the cookies and either posts the form data or loads
 * the address. initView must run before loadUrl, because loadUrl uses the WebView that initView
 * stores. onStart, onStop and onDestroy pass the fragment's lifecycle on to that same WebView, and
 * they do nothing until initView has run.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.ErrorView;
import com.netease.epay.sdk.base.view.SwebProgressBar;

/**
 * Loads a web page fragment's address (posting the form data when there is any, with the given
 * cookie), shows the progress and the error view, and tells the fragment of titles and history.
 * The cookie is "cookieKey=cookie", or, with no key, cookie as a string of "name=value;..." parts.
 */
public class WebViewFragmentDelegate {
    /** Version of the bridge script injected into loaded pages (the local one). */
    private static final int BRIDGE_VERSION = 26;
    private final String postUrl;
    private final String postFormData;
    private final String cookieKey;
    private final String cookie;
    /**
     * Set only by initView, so it is null before that; the lifecycle methods check for null, but
     * loadUrl does not.
     */
    private BaseWebView webView;

    /** isLogin marks a login page; it loads as any other. */
    public WebViewFragmentDelegate(SdkFragment fragment, String postUrl, String postFormData, String cookieKey, String cookie, boolean isLogin) {
        this.postUrl = postUrl;
        this.postFormData = postFormData;
        this.cookieKey = cookieKey;
        this.cookie = cookie;
    }

    public void initView(final IWebViewFragmentService service, final BaseWebView webView, final ErrorView errorView, final SwebProgressBar progressBar) {
        this.webView = webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar is optional, and every use of it checks for null first.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                service.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Runs on every finished page, so each newly loaded document gets the bridge
                // script again.
                webView.initBridge(BRIDGE_VERSION);
                // The back icon is refreshed both here and on history updates, so it follows both
                // new pages and in-page navigation.
                service.changeBackIcon(view);
                service.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the main document swaps the page for the error view; a failed
                // image or script leaves the page shown. A null request counts as the main frame.
                if (request == null || request.isForMainFrame()) {
                    view.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error statuses only reach the service; they never switch to the error view.
                service.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                service.changeBackIcon(view);
                service.doUpdateVisitedHistory(view, url, isReload);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                service.setTitleText(title);
            }
        });
        // The error view starts hidden, and onReceivedError is the only place that shows it;
        // nothing here hides it again or shows the WebView again.
        errorView.setVisibility(View.GONE);
    }

    public void loadUrl() {
        // Example: cookieKey "token" with cookie "abc" sets "token=abc". With no key, "a=1; b=2"
        // sets "a=1" and "b=2" separately, each trimmed. An empty cookie sets nothing.
        if (!TextUtils.isEmpty(cookie)) {
            if (!TextUtils.isEmpty(cookieKey)) {
                CookieManager.getInstance().setCookie(postUrl, cookieKey + "=" + cookie);
            } else {
                for (String c : cookie.split(";")) {
                    CookieManager.getInstance().setCookie(postUrl, c.trim());
                }
            }
        }
        // With form data the address is requested by POST, with the data's bytes in the default
        // charset; without it, by a plain GET.
        if (!TextUtils.isEmpty(postFormData)) {
            webView.postUrl(postUrl, postFormData.getBytes());
        } else {
            webView.loadUrl(postUrl);
        }
    }

    /**
     * dismissAllowingStateLoss lets this close the fragment even after its state has been saved.
     */
    public void finish(SdkFragment fragment) {
        fragment.dismissAllowingStateLoss();
    }

    /** The page asks for no other screen, so no result is awaited. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onStop() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestroy() {
        // isDestroy keeps a second onDestroy from destroying the WebView twice.
        if (webView != null && !webView.isDestroy()) {
            webView.destroy();
        }
    }
}
