/*
 * Ties a WebViewBase page to its activity's life cycle. onCreate builds the WebConfig, keeps the
 * saved state and starts the page content once through loadPage. Resume and pause become
 * onResumeChanged calls, and activity results go to handleActivityResult, which passes the file
 * chooser's result on to the web view. loadRequest fetches a URL from the server and loads it; a
 * failure shows the error text and closes the window through onRequestError and closeWindow.
 * Subclasses override the empty hooks.
 */
package com.netease.mpay.widget.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData.CommonData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.TokenResp;

/**
 * Base of the SDK's full-screen web pages (web logins, real name, e-card pay, web links): the
 * WebViewBase page on its own layout, the page's WebConfig, loading the URL a server request
 * answers with, and the hooks the pages fill in. Pages start their work in onCreateContent, which
 * runs once the web view is set up.
 */
public abstract class BaseWebActivity<T extends IntentData> extends WebViewBase<T> {
    /** Request code the file chooser's result comes back under (Config.enableUploadFile). */
    private static final int UPLOAD_FILE_REQUEST = 1080;

    /** What a page is opened for: the common data of the game and user it serves. */
    public static class WebConfig {
        public final CommonData commonData;

        public WebConfig(CommonData commonData) {
            this.commonData = commonData;
        }

        /**
         * Returns the same instance, so a config can be written as new WebConfig(data).build().
         */
        public WebConfig build() {
            return this;
        }
    }

    /**
     * Set in onCreate from createWebConfig before loadPage runs, so onCreateContent can already
     * read it; null when the page makes none.
     */
    protected WebConfig webConfig;
    /**
     * The Bundle onCreate received, kept so a later loadPage call can still pass it to
     * onCreateContent; null on a fresh start.
     */
    private Bundle savedState;
    /**
     * Keeps onCreateContent to at most one run per instance, however often loadPage is called.
     */
    private boolean contentStarted;

    public BaseWebActivity(FragmentActivity activity) {
        // Every subclass uses the shared web page layout and the web view id inside it.
        super(activity, R.layout.netease_mpay__web_page, R.id.netease_mpay__web_page_webview);
    }

    /** The page's config; null when the page has none. */
    protected WebConfig createWebConfig() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webConfig = createWebConfig();
        savedState = savedInstanceState;
        loadPage();
    }

    /** Starts the page's content (onCreateContent) once; a later call, after a page's own setup, starts nothing new. */
    protected void loadPage() {
        if (!contentStarted) {
            contentStarted = true;
            onCreateContent(savedState);
        }
    }

    /** The page's start, after the web view is set up. */
    public void onCreateContent(Bundle savedInstanceState) {
    }

    /** Loads url in the web view (nothing once the view is gone). */
    protected void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Asks the server for the page's URL (its answer's token) and loads it; an error goes to
     * onRequestError.
     */
    protected void loadRequest(EcardPayRequest request) {
        // The callback is set before execute, so the server's answer always reaches either this
        // page's web view or its error path.
        request.setCallback(new ResultCallback2<TokenResp>() {
            @Override
            public void onSuccess(TokenResp resp) {
                // The token field holds the URL to load; a null answer or a gone web view loads
                // nothing and reports no error either.
                if (null != webView && null != resp) {
                    Logger2.log("loadRequest: " + resp.token);
                    webView.loadUrl(resp.token);
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String errString) {
                // The user sees the server's error text first; onRequestError then decides what
                // follows, which by default closes the page.
                toast(errString);
                onRequestError(errorCode);
            }
        }).execute();
    }

    /** The page asks to close (or could not load): the page finishes; subclasses add what the close tells. */
    @Override
    public void closeWindow() {
        activity.finish();
    }

    /** The page's URL could not be had: the window closes. */
    protected void onRequestError(ResultCallback2.ErrorCode errorCode) {
        closeWindow();
    }

    /** The page's work is done (a web login logged in). */
    protected void onSuccess() {
    }

    /** The main page failed to load with errorCode (WebViewClient.ERROR_*). */
    public void onWebError(int errorCode) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only a failure of the URL the web view is showing counts as a page error; a failing
        // sub-resource, whose URL differs, goes to the base class alone. Example: an image failing
        // on a loaded page leaves onWebError uncalled.
        if (view != null && failingUrl != null && failingUrl.equals(view.getUrl())) {
            onWebError(errorCode);
        }
    }

    /** The page came to the front (true) or left it (false). */
    public void onResumeChanged(boolean resume) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so subclasses see the base already resumed; onPause likewise
        // reports false after the base has paused.
        onResumeChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        onResumeChanged(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        // The base class handles the result first; the page's own handling follows.
        handleActivityResult(requestCode, resultCode, data, result);
    }

    /** A result for the page; the file chooser's goes to the web view's upload. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        // Only results under UPLOAD_FILE_REQUEST reach the web view. The chooser is started under
        // the js Config's uploadFile.requestCode, so that code has to equal this one for the
        // picked files to arrive here.
        if (requestCode == UPLOAD_FILE_REQUEST && webView != null) {
            webView.uploadFiles(resultCode, data);
        }
    }
}
