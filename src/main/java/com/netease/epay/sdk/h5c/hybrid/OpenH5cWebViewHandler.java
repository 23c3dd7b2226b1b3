/*
 * Serves openH5cWebView by starting a new H5CWebViewActivity for the given url under the same
 * controller id, with the calling page receiving its result. One of three endings is then chosen
 * from the flags: with closeCurrentPage the caller finishes and is told so; with acceptPageResult
 * the callback is parked on the web view and answered only when the opened page returns; otherwise
 * the caller is told at once.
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
import com.netease.epay.sdk.h5c.Constants;
import com.netease.epay.sdk.h5c.ui.H5cPageConfig;
import org.json.JSONObject;

/**
 * openH5cWebView: opens another page of the flow; with acceptPageResult its result comes back through this call's callback.
 */
public class OpenH5cWebViewHandler extends FinanceHandler<H5cMsg> {

    @Override
    protected H5cMsg buildMsgFromJson(JSONObject json) {
        return new H5cMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cMsg msg, JsCallback jsCallback) {
        JSONObject data = msg.json();
        if (!(webView instanceof H5cWebView)) {
            jsCallback.confirm(FinanceRep.createRep(3, "webView is not H5cWebView", "openH5cWebView"));
            return;
        }
        H5cWebView h5cWebView = (H5cWebView) webView;
        // The new page is started from this activity for a result, so the context must be the H5C
        // page itself; any other context gets code 6.
        if (!(context instanceof H5CWebViewActivity)) {
            jsCallback.confirm(FinanceRep.createRep(6, "context is not H5CWebViewActivity", "openH5cWebView"));
            return;
        }
        String url = data.optString("url");
        if (url.isEmpty()) {
            jsCallback.confirm(FinanceRep.createRep(3, "url is null", "openH5cWebView"));
            return;
        }
        H5CWebViewActivity page = (H5CWebViewActivity) context;
        // requestNativeTitleBar true picks the config that shows the title bar with no preset
        // title; a missing or false flag gives no title bar.
        H5cPageConfig config = data.optBoolean("requestNativeTitleBar") ? H5cPageConfig.DEFAULT_TITLE : H5cPageConfig.NO_TITLE;
        page.startActivityForResult(H5CWebViewActivity.intent(page.getH5cControllerId(), page, url, config,
                data.optJSONObject("pageInitData")), H5CWebViewActivity.REQUEST_OPEN_PAGE);
        // closeCurrentPage is checked first, so when both flags are set the callback is confirmed
        // now and acceptPageResult is ignored. The finish reason is set before finish() so it is
        // already in place when the page is destroyed.
        if (data.optBoolean("closeCurrentPage")) {
            page.setFinishReason(Constants.ActivityFinishReason.OPEN_NEW_PAGE);
            page.finish();
            jsCallback.confirm(createRep(0, null));
        } else if (data.optBoolean("acceptPageResult")) {
            // The callback is not confirmed here; the web view holds it until the opened page
            // hands back a result.
            h5cWebView.setAcceptPageResultCallback(jsCallback);
        } else {
            jsCallback.confirm(createRep(0, null));
        }
    }
}
