/*
 * Handles the h5cAjax bridge call. The call's JSON is wrapped in an H5cMsg. handleRequest then
 * passes it on as an H5cRequestMsg to HttpUtil, together with the page's H5cWebView and the
 * callback, so the page's answer comes from HttpUtil and not from this class.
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
import com.netease.epay.sdk.h5c.http.HttpUtil;
import com.netease.epay.sdk.h5c.msg.H5cRequestMsg;
import org.json.JSONObject;

/**
 * h5cAjax: an http request made for the page by the SDK's client.
 */
public class H5cAjaxHandler extends FinanceHandler<H5cMsg> {

    @Override
    protected H5cMsg buildMsgFromJson(JSONObject json) {
        return new H5cMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cMsg msg, JsCallback jsCallback) {
        JSONObject data = msg.json();
        // Only an H5cWebView can carry the request; any other view is answered at once with code
        // 3, and no request is made.
        if (!(webView instanceof H5cWebView)) {
            jsCallback.confirm(FinanceRep.createRep(3, "webView is not H5cWebView", "h5cAjax"));
            return;
        }
        H5cWebView h5cWebView = (H5cWebView) webView;
        HttpUtil.request(h5cWebView, new H5cRequestMsg(data), jsCallback);
    }
}
