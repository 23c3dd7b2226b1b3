/*
 * Answers the page with the web view's own canGoBackOrForward for the steps it sent, in a code 0
 * reply.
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
 * canGoBackOrForward: whether the page's history can move by the given steps.
 */
public class CanGoBackOrForwardHandler extends FinanceHandler<H5cMsg> {

    @Override
    protected H5cMsg buildMsgFromJson(JSONObject json) {
        return new H5cMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cMsg msg, JsCallback jsCallback) {
        JSONObject data = msg.json();
        // Code 3 answers a web view that isn't an H5cWebView, before any history is read.
        if (!(webView instanceof H5cWebView)) {
            jsCallback.confirm(FinanceRep.createRep(3, "webView is not H5cWebView", "canGoBackOrForward"));
            return;
        }
        H5cWebView h5cWebView = (H5cWebView) webView;
        JSONObject result = new JSONObject();
        // A missing steps reads as 0 through optInt; negative steps move back and positive steps
        // forward, as in WebView.
        LogicUtil.jsonPut(result, "canGoBackOrForward", h5cWebView.canGoBackOrForward(data.optInt("steps")));
        FinanceRep rep = createRep(0, null);
        rep.result = result;
        jsCallback.confirm(rep);
    }
}
