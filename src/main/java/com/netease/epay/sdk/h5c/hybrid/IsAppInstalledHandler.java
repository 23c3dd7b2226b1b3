/*
 * Answers the isAppInstalled bridge call by asking the package manager about the named package,
 * then replying with a result object that holds a single boolean, installed.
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
import android.content.pm.PackageManager;
import org.json.JSONObject;

/**
 * isAppInstalled: whether an app of the given package is on the device.
 */
public class IsAppInstalledHandler extends FinanceHandler<H5cMsg> {

    @Override
    protected H5cMsg buildMsgFromJson(JSONObject json) {
        return new H5cMsg(json);
    }

    @Override
    protected void handleRequest(WebView webView, Context context, H5cMsg msg, JsCallback jsCallback) {
        JSONObject data = msg.json();
        if (!(webView instanceof H5cWebView)) {
            jsCallback.confirm(FinanceRep.createRep(3, "webView is not H5cWebView", "isAppInstalled"));
            return;
        }
        H5cWebView h5cWebView = (H5cWebView) webView;
        String packageName = data.optString("packageName");
        // optString reads a missing packageName as an empty string, so a missing key and an empty
        // value both stop here with code 3, and so does a null context.
        if (packageName.isEmpty() || context == null) {
            jsCallback.confirm(FinanceRep.createRep(3, "packageName is null", "isAppInstalled"));
            return;
        }
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package instead of
            // returning null, so the catch is the usual path to false; for example, packageName
            // "a.b" that is not on the device gives {installed:false}.
            installed = context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        JSONObject result = new JSONObject();
        LogicUtil.jsonPut(result, "installed", installed);
        // The rep from the inherited createRep gets the JSON object as its result field before it
        // is confirmed.
        FinanceRep rep = createRep(0, null);
        rep.result = result;
        jsCallback.confirm(rep);
    }
}
