/*
 * Checks the web view and activity, routes to the "bankcardScan" controller with the page's name
 * field, and answers the page once the scan ends: code 0 with cardNo, or code 1 with the scan's
 * message.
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
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import org.json.JSONObject;

/**
 * bankCardOCR: scans a bank card with the SDK's scanner (the "bankcardScan" route) and gives the page its number.
 */
public class BankCardOCRHandler extends FinanceHandler<H5cMsg> {

    @Override
    protected H5cMsg buildMsgFromJson(JSONObject json) {
        return new H5cMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cMsg msg, JsCallback jsCallback) {
        JSONObject data = msg.json();
        // Code 3 answers a web view that isn't an H5cWebView.
        if (!(webView instanceof H5cWebView)) {
            jsCallback.confirm(FinanceRep.createRep(3, "webView is not H5cWebView", "bankCardOCR"));
            return;
        }
        H5cWebView h5cWebView = (H5cWebView) webView;
        // Code 6 answers a context that isn't a FragmentActivity.
        if (!(context instanceof FragmentActivity)) {
            jsCallback.confirm(FinanceRep.createRep(6, "context is not an activity", "bankCardOCR"));
            return;
        }
        // A missing name is sent as null to the scan json.
        ControllerRouter.route("bankcardScan", context, ControllerJsonBuilder.getBankScanJson(data.optString("name", null)), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // Each scan result answers the page once, on either branch.
                if (result.isSuccess) {
                    FinanceRep rep = createRep(0, null);
                    JSONObject scanned = new JSONObject();
                    // cardNo is null when the scan's obj isn't a String, e.g. a successful result
                    // without a number.
                    LogicUtil.jsonPut(scanned, "cardNo", result.obj instanceof String ? result.obj : null);
                    rep.result = scanned;
                    jsCallback.confirm(rep);
                } else {
                    // Any unsuccessful scan reaches the page as code 1 with the scan's message.
                    jsCallback.confirm(FinanceRep.createRep(1, result.msg, "bankCardOCR"));
                }
            }
        });
    }
}
