/*
 * Bridges a native page's activity result back to the web page that opened it. handleResult builds
 * a JSON result holding a mapped code and the returned text, and delivers it through the stored
 * JsCallback. setData forwards JSON to the hosting H5CWebViewActivity for merging into its page
 * result.
 */
package com.netease.epay.sdk.h5c.util;

import android.app.Activity;
import android.content.Intent;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.ui.H5CWebViewFragment;

import org.json.JSONObject;

public class ActivityResultCallbackHandler {
    /**
     * May be null, in which case handleResult only logs and nothing is sent to JS.
     */
    private final JsCallback pageResultCallback;

    public ActivityResultCallbackHandler(JsCallback pageResultCallback) {
        this.pageResultCallback = pageResultCallback;
    }

    public static void setData(H5CWebViewActivity activity, JSONObject data) {
        activity.mergePageResult(data);
    }

    /**
     * Builds the payload as {"code": mapped result code, "data": text from the intent's "data"
     * extra}. For example, RESULT_OK with extra "abc" gives {"code":0,"data":"abc"}.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(H5CWebViewFragment.TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        // 将页面返回的 code 和 data 回调给 JS
        if (pageResultCallback != null) {
            FinanceRep financeRep = FinanceRep.createRep(0, null);
            JSONObject result = new JSONObject();
            LogicUtil.jsonPut(result, "code", mapCode(resultCode));
            LogicUtil.jsonPut(result, "data", getPageResultData(data));
            financeRep.result = result;
            pageResultCallback.confirm(financeRep);
        }
    }

    /**
     * Always returns a non-null string: a null intent or a missing "data" extra both yield "".
     */
    private String getPageResultData(Intent data) {
        if (data != null) {
            String dataText = data.getStringExtra("data");
            if (dataText == null) {
                return "";
            } else {
                return dataText;
            }
        } else {
            return "";
        }
    }

    /**
     * Only Activity.RESULT_OK maps to 0. Every other code, including RESULT_CANCELED or any custom
     * code, maps to -1.
     */
    private static int mapCode(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK: return 0;
            default: return -1;
        }
    }
}
