/*
 * Receives the web view's download requests, logs them, and turns each into two callbacks:
 * onDownloadStart first, then onOpenUrl with the link for something outside the web view to open.
 */
package com.netease.mpay.widget.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.netease.mpay.Logger2;

/**
 * A web view cannot download: a download link is handed on to be opened outside it (the browser
 * or a store does the download), after the host was told the download started.
 */
public class WebViewDownloadListener implements DownloadListener {
    public interface Callback {
        void onDownloadStart();

        void onOpenUrl(String downloadUrl);
    }

    private final Activity activity;
    private final Callback callback;

    public WebViewDownloadListener(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Logger2.log("onDownloadStart: " + url + ", " + mimetype);
        // Nothing is reported when there is no callback or the activity is missing or finishing,
        // so no callback runs against a closing screen.
        if (callback == null || activity == null || activity.isFinishing()) {
            return;
        }
        callback.onDownloadStart();
        // An empty URL still reports the start but opens nothing.
        if (!TextUtils.isEmpty(url)) {
            callback.onOpenUrl(url);
        }
    }
}
