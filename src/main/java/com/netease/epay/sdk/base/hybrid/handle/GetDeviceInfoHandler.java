/*
 * Gathers device, app and display details into one JSON result and returns it to the page at once
 * through the callback with code 0. It reads shared values from BaseData and BaseConstants, plus
 * the Context and WebView it is given. When a source is missing, its field is either left out or
 * sent as an empty string.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

public class GetDeviceInfoHandler extends FinanceHandler<BaseMsg> {
    @Override
    protected void handleRequest(WebView wv, Context activity, BaseMsg msg, JsCallback callback) {
        FinanceRep rep = FinanceRep.createRep(0, command);
        JSONObject obj = new JSONObject();

        // The risk info is sent as JSON text. When none is held, antiInfo is still present as an
        // empty string, so the page always sees the key.
        JSONObject riskInfo = BaseData.riskInfo;
        if (riskInfo != null) {
            LogicUtil.jsonPut(obj, "antiInfo", riskInfo.toString());
        } else {
            LogicUtil.jsonPut(obj, "antiInfo", "");
        }
        // Stripping the platform prefix turns "android7.12.11" into "7.12.11".
        String sdkVersion = "android7.12.11".replace("android", "");
        LogicUtil.jsonPut(obj, "sdkVersion", sdkVersion);
        LogicUtil.jsonPut(obj, "sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        // Without a Context, appId and appVersion are left out entirely.
        if (activity != null) {
            LogicUtil.jsonPut(obj, "appId", activity.getPackageName());
            LogicUtil.jsonPut(obj, "appVersion", AppUtils.getAppVersionCode(activity.getPackageName(), activity));
        }
        String name = BaseConstants.PHONE_MODEL_NAME;
        LogicUtil.jsonPut(obj, "model", name);
        LogicUtil.jsonPut(obj, "modelDesc", name);

        if (wv != null) {
            // Measured sizes are 0 if the WebView has not been laid out yet. Scale is the display
            // density as text, e.g. "2.75".
            LogicUtil.jsonPut(obj, "width", String.valueOf(wv.getMeasuredWidth()));
            LogicUtil.jsonPut(obj, "height", String.valueOf(wv.getMeasuredHeight()));
            LogicUtil.jsonPut(obj, "scale", String.valueOf(wv.getResources().getDisplayMetrics().density));
        }
        LogicUtil.jsonPut(obj, "deviceUUID", BaseData.deviceId);
        JSONObject newFp = BaseData.newFp;
        // Unlike antiInfo, the fingerprint key is omitted, not emptied, when absent.
        if (newFp != null) {
            LogicUtil.jsonPut(obj, "newFingerprint", newFp.toString());
        }

        rep.result = obj;
        callback.confirm(rep);
    }

    @Override
    protected BaseMsg buildMsgFromJson(JSONObject json) {
        return null;
    }
}
