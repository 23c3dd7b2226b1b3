/*
 * Serves setH5CBusinessResult. The call's JSON is parsed into an H5cBizResultMsg and handed,
 * together with the calling page, to H5CController.updateH5BizResult, after which the page gets
 * code 0.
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
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.msg.H5cBizResultMsg;
import org.json.JSONObject;

/**
 * setH5CBusinessResult: the flow's result; with shouldExit the flow ends at once.
 */
public class SetH5cBizResultHandler extends FinanceHandler<H5cMsg> {

    @Override
    protected H5cMsg buildMsgFromJson(JSONObject json) {
        return new H5cMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cMsg msg, JsCallback jsCallback) {
        JSONObject data = msg.json();
        if (!(webView instanceof H5cWebView)) {
            jsCallback.confirm(FinanceRep.createRep(3, "webView is not H5cWebView", "setH5CBusinessResult"));
            return;
        }
        H5cWebView h5cWebView = (H5cWebView) webView;
        // The controller is given the page itself, so only an H5CWebViewActivity context is
        // accepted; any other context gets code 6 and the result is not passed on.
        if (!(context instanceof H5CWebViewActivity)) {
            jsCallback.confirm(FinanceRep.createRep(6, "context is not H5CWebViewActivity", "setH5CBusinessResult"));
            return;
        }
        // The confirm comes after updateH5BizResult returns, so the page hears back only once the
        // controller has been handed the result.
        H5CController.updateH5BizResult(new H5cBizResultMsg(data), (H5CWebViewActivity) context);
        jsCallback.confirm(createRep(0, null));
    }
}
