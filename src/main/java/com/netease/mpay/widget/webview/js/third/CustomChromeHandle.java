/*
 * Declares hooks a WebChromeClient can hand web permission requests and file-chooser requests to;
 * each returns a boolean from the implementer.
 */
package com.netease.mpay.widget.webview.js.third;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface CustomChromeHandle {
    boolean onPermissionRequest(PermissionRequest request);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams fileChooserParams);
}
