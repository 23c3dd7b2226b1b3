/*
 * Receives calls from the page through the method exposed to JavaScript and parses each one as a
 * JSON envelope. Envelopes that fail the validity check are answered straight away with that code.
 * Valid ones get a handler and a callback from MoltHybrid, and the handler runs on the WebView's
 * thread. Null or unparsable input is only reported, so the page gets no reply.
 */
package com.netease.epay.sdk.base.hybrid.molt;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;

import org.json.JSONObject;

public class JsBridge {
    private final WebView wv;
    private final MoltHybrid hybrid;

    public JsBridge(WebView wv, MoltHybrid hybrid) {
        this.wv = wv;
        this.hybrid = hybrid;
    }

    private void handleNativeCall(JSONObject envelope) {
        String callbackId = envelope.optString("callbackId");
        String cmdName = envelope.optString("command");
        // Any non-zero value becomes the reply code, and the callback built for it has no handler.
        int validity = hybrid.checkValidity(envelope);
        if (validity != 0) {
            trackMoltBridgeError("EP01FB", "hybrid NOT SUPPORT: " + cmdName);
            hybrid.generateCallback(wv, callbackId, null, hybrid, null).confirm(FinanceRep.createRep(validity, cmdName));
            return;
        }

        HybridHandler handler = hybrid.createHandlerByCommand(cmdName);
        JsCallback jsCallback = hybrid.generateCallback(wv, callbackId, null, hybrid, handler);
        // JavascriptInterface methods run off the main thread, so the handler is posted to the
        // WebView's thread.
        wv.post(new Runnable() {
            @Override
            public void run() {
                handler.handle(wv, cmdName, envelope.optJSONObject("data"), jsCallback);
            }
        });
        LogUtil.d(MoltHybrid.TAG, "handleNativeCall: " + cmdName + " " + callbackId);
    }

    private void trackMoltBridgeError(String code, String errorMsg) {
        ExceptionUtil.uploadSentry(code, errorMsg);
    }

    @JavascriptInterface
    public void _callNative(String json) {
        LogUtil.d(MoltHybrid.TAG, "callNative(len=" + (json == null ? 0 : json.length()) + "): " + json);
        if (json == null) {
            trackMoltBridgeError("EP01F9", "envelope is null");
            return;
        }
        try {
            // Input that is not a JSON object falls into the catch below and is reported together
            // with the raw text.
            JSONObject envelope = new JSONObject(json);
            handleNativeCall(envelope);
        } catch (Exception e) {
            trackMoltBridgeError("EP01FA", "envelope is invalid(not json: " + json + ")" + e.getMessage());
        }
    }
}
