/*
 * Serves the sentry bridge call by passing the page's code and its optional msg to
 * ExceptionUtil.uploadSentry, then confirming with code 0.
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
import com.netease.epay.sdk.base.util.ExceptionUtil;
import org.json.JSONObject;

/**
 * sentry: reports a page's error code to the SDK's error reporting.
 */
public class SentryHandler extends FinanceHandler<H5cMsg> {

    @Override
    protected H5cMsg buildMsgFromJson(JSONObject json) {
        return new H5cMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cMsg msg, JsCallback jsCallback) {
        JSONObject data = msg.json();
        if (!(webView instanceof H5cWebView)) {
            jsCallback.confirm(FinanceRep.createRep(3, "webView is not H5cWebView", "sentry"));
            return;
        }
        H5cWebView h5cWebView = (H5cWebView) webView;
        String code = data.optString("code");
        // code is required, so a missing or empty code gets code 3 and nothing is reported. msg
        // may be missing, in which case optString passes an empty string along.
        if (code.isEmpty()) {
            jsCallback.confirm(FinanceRep.createRep(3, "code is null", "sentry"));
            return;
        }
        ExceptionUtil.uploadSentry(code, data.optString("msg"));
        jsCallback.confirm(createRep(0, null));
    }
}
