/*
 * Serves setH5CBackInterceptor by setting or clearing the web view's back-key action, with the
 * call's own callback kept as the channel for later back presses.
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
import com.netease.epay.sdk.h5c.ui.H5CBackKeyInterceptAction;
import org.json.JSONObject;

/**
 * setH5CBackInterceptor: while on, the back key is reported to the page (through this call's callback) instead of closing it.
 */
public class SetH5CBackInterceptorHandler extends FinanceHandler<H5cMsg> {

    @Override
    protected H5cMsg buildMsgFromJson(JSONObject json) {
        return new H5cMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cMsg msg, JsCallback jsCallback) {
        JSONObject data = msg.json();
        if (!(webView instanceof H5cWebView)) {
            jsCallback.confirm(FinanceRep.createRep(3, "webView is not H5cWebView", "setH5CBackInterceptor"));
            return;
        }
        H5cWebView h5cWebView = (H5cWebView) webView;
        // A missing intercept flag reads as false and so takes the clearing branch. When intercept
        // is true the callback is not confirmed now; the H5CBackKeyInterceptAction confirms it on
        // each later back press.
        if (data.optBoolean("intercept")) {
            h5cWebView.addBackPressInterceptAction(new H5CBackKeyInterceptAction(jsCallback));
        } else {
            // A null action is passed when intercept is off. When getH5CBackKeyInterceptAction
            // returns null, H5CWebViewActivity.onBackPressed falls through to web history and then
            // to the inherited back handling.
            h5cWebView.addBackPressInterceptAction(null);
            jsCallback.confirm(createRep(0, null));
        }
    }
}
