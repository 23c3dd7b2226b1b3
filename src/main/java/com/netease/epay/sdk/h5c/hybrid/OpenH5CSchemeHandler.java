/*
 * Serves the openH5CScheme bridge call. The url is wrapped in an ACTION_VIEW intent, which is
 * started only when some activity on the device resolves it, and the callback tells the page the
 * outcome.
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
import android.content.Intent;
import android.net.Uri;
import org.json.JSONObject;

/**
 * openH5CScheme: opens a scheme url in the app that handles it.
 */
public class OpenH5CSchemeHandler extends FinanceHandler<H5cMsg> {

    @Override
    protected H5cMsg buildMsgFromJson(JSONObject json) {
        return new H5cMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cMsg msg, JsCallback jsCallback) {
        JSONObject data = msg.json();
        if (!(webView instanceof H5cWebView)) {
            jsCallback.confirm(FinanceRep.createRep(3, "webView is not H5cWebView", "openH5CScheme"));
            return;
        }
        H5cWebView h5cWebView = (H5cWebView) webView;
        String url = data.optString("url");
        // optString reads a missing url as empty. A null context is refused here as well, because
        // it is needed both to resolve the intent and to start it.
        if (url.isEmpty() || context == null) {
            jsCallback.confirm(FinanceRep.createRep(3, "url is null", "openH5CScheme"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checking resolveActivity first means a scheme that no installed app handles is answered
        // with code 1, instead of startActivity throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            jsCallback.confirm(FinanceRep.createRep(1, "no app for the scheme", "openH5CScheme"));
            return;
        }
        context.startActivity(intent);
        // The callback is confirmed right after the start request, so it says nothing about what
        // the other app then does.
        jsCallback.confirm(createRep(0, null));
    }
}
