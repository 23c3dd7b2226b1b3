/*
 * Answers a page's canIUse query by checking whether the requested feature is registered with
 * Hybrid. Validation comes first: a web view that is not an H5cWebView, or a missing feature,
 * yields code 3 with the reason as message. Otherwise the answer is code 0 when the feature exists
 * and code 1 when it does not.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.h5c.msg.CanIUseMsg;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

/**
 * h5页面是否有定制H5container的某能力
 */
public class CanIUseHandler extends FinanceHandler<CanIUseMsg> {

    /**
     * Returns null when the request may proceed, otherwise a short reason that handleRequest sends
     * back to the page.
     */
    private String validate(WebView webView, CanIUseMsg msg) {

        if (!(webView instanceof H5cWebView)) {
            return "webView is not H5cWebView";
        }

        if (msg == null || msg.feature == null) {
            return "feature is null";
        }
        return null;
    }

    @Override protected CanIUseMsg buildMsgFromJson(JSONObject rawResult) {
        return new CanIUseMsg(rawResult);
    }

    @Override protected void handleRequest(WebView webView, Context context, CanIUseMsg msg, JsCallback jsCallback) {

        String ers = validate(webView, msg);

        if (!TextUtils.isEmpty(ers)) {
            jsCallback.confirm(FinanceRep.createRep(3, ers, "canIUse"));
            return;
        }

        if (Hybrid.has(msg.feature)) {
            jsCallback.confirm(FinanceRep.createRep(0, null, "canIUse"));
        } else {
            jsCallback.confirm(FinanceRep.createRep(1, null, "canIUse"));
        }
    }
}
