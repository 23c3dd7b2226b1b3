/*
 * Reads one key from the web view's H5C storage and answers it under value, or answers code 3 when
 * the web view or key is unfit.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.msg.H5cMsg;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

/**
 * getH5CStorage: the value stored under a key (null when none).
 */
public class GetH5CStorageHandler extends FinanceHandler<H5cMsg> {

    @Override
    protected H5cMsg buildMsgFromJson(JSONObject json) {
        return new H5cMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cMsg msg, JsCallback jsCallback) {
        JSONObject data = msg.json();
        if (!(webView instanceof H5cWebView)) {
            jsCallback.confirm(FinanceRep.createRep(3, "webView is not H5cWebView", "getH5CStorage"));
            return;
        }
        H5cWebView h5cWebView = (H5cWebView) webView;
        // optString turns a missing key into an empty string, so the check below gives missing and
        // empty keys the same reply.
        String key = data.optString("key");
        if (key.isEmpty()) {
            jsCallback.confirm(FinanceRep.createRep(3, "key is null", "getH5CStorage"));
            return;
        }
        JSONObject result = new JSONObject();
        // Even an unknown key gets code 0; the page tells it apart only by value.
        LogicUtil.jsonPut(result, "value", h5cWebView.getH5cStorage().get(key));
        FinanceRep rep = createRep(0, null);
        rep.result = result;
        jsCallback.confirm(rep);
    }
}
