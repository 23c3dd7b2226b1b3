/*
 * Each handler also receives the command name, so one class can serve several registered commands.
 */
package com.netease.epay.sdk.base.hybrid;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Handles one command a web page sends through the JS bridge; answers through the callback.
 */
public interface HybridHandler {
    void handle(WebView webView, String command, JSONObject data, JsCallback callback);
}
