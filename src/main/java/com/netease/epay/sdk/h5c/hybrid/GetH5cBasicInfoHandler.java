/*
 * Answers the page's getH5cBasicInfo call with one JSON object describing the container. The
 * object holds local abilities, the controller's calling parameters and business result, app and
 * device details, the activity's page init data, and optional tracking and user data.
 * handleRequest first checks the web view, the context and that an "h5c" controller is registered,
 * answering code 6 with the reason if any check fails. Otherwise populateResult fills the object
 * and it is returned with code 0.
 */
package com.netease.epay.sdk.h5c.hybrid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.common.FinanceRep;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.msg.H5cBizResultMsg;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;

/**
 * 获取H5container的基本信息
 */
public class GetH5cBasicInfoHandler extends FinanceHandler<BaseMsg> {

    private JSONObject getH5cContainerInfo(Context context) {

        JSONObject jo = new JSONObject();

        LogicUtil.jsonPut(jo, "appId", BaseData.appId);
        LogicUtil.jsonPut(jo, "appVersion", BaseData.appVersionFromSelf);
        LogicUtil.jsonPut(jo, "appBuildVersion", BaseData.appVersionCodeFromSelf);
        LogicUtil.jsonPut(jo, "appName", BaseData.appNameFromSelf);

        LogicUtil.jsonPut(jo, "deviceModel", Build.MODEL);
        LogicUtil.jsonPut(jo, "deviceModelDesc", BaseConstants.PHONE_MODEL_NAME);
        LogicUtil.jsonPut(jo, "deviceSysVersion", String.valueOf(Build.VERSION.SDK_INT));

        // Strips the "android" prefix so only the version number is reported.
        LogicUtil.jsonPut(jo, "sdkVersion", "android7.12.11".replace("android", ""));

        // Only an H5CWebViewActivity context knows the title bar state; for any other context the
        // key is left out.
        if (context instanceof H5CWebViewActivity) {
            LogicUtil.jsonPut(jo, "titleBarVisible", ((H5CWebViewActivity)context).isTitleBarVisible());
        }

        return jo;
    }

    private JSONObject getLoaclAbilities(Context context) {

        JSONObject loaclAbilities = new JSONObject();

        // OCR is reported as available only when the router supports bank card OCR and the saved
        // scan-state preference is true; a missing preference counts as false.
        LogicUtil.jsonPut(loaclAbilities, "ocr", ControllerRouter.isSupportBankOcr() && SharedPreferencesUtil.readBoolean(context, "epaysdk_bankcard_scan_state", false));

        return loaclAbilities;
    }

    private void populateResult(JSONObject rst, Context context) {

        // Any exception here, including a JSONException from the put below, is passed to
        // ExceptionUtil with code EP0200 and swallowed. The page then still receives code 0 with
        // whatever keys were added before the failure.
        try {

            H5CController controller = (H5CController)ControllerRouter.getController("h5c");

            LogicUtil.jsonPut(rst, "localAbilities", getLoaclAbilities(context));
            LogicUtil.jsonPut(rst, "localCallingParam", controller.getCallingParams());
            LogicUtil.jsonPut(rst, "containerInfo", getH5cContainerInfo(context));
            LogicUtil.jsonPut(rst, "bizResult", H5cBizResultMsg.toJson(controller.getH5cBizResult()));
            // The cast relies on validate having confirmed that the context is an
            // H5CWebViewActivity.
            LogicUtil.jsonPut(rst, "pageInitData", ((H5CWebViewActivity)context).getPageInitData());

            //事件埋点数据
            if (BaseData.eventTrackingMap != null) {
                LogicUtil.jsonPut(rst, "eventTrackingMap", new JSONObject(BaseData.eventTrackingMap));
            }
            // userInfo is included only when the bus carries a non-empty core account id.
            if (!TextUtils.isEmpty(BaseData.getBus().coreAccountId)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("coreAccountId", BaseData.getBus().coreAccountId);
                LogicUtil.jsonPut(rst, "userInfo", jsonObject);
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0200");
        }
    }

    private String validate(WebView webView, Context context) {

        if (!(webView instanceof H5cWebView)) {
            return "webView is not H5cWebView";
        }

        if (!(context instanceof H5CWebViewActivity)) {
            return "context is not H5CWebViewActivity";
        }

        // The controller is looked up again in populateResult; a null here stops the request
        // before that method could fail on it.
        H5CController controller = (H5CController)ControllerRouter.getController("h5c");

        if (controller == null) {
            return "H5CController is null";
        }
        return null;
    }

    @Override protected BaseMsg buildMsgFromJson(JSONObject rawResult) {
        // No message fields are read, so handleRequest receives a null msg and ignores it.
        return null;
    }

    @Override protected void handleRequest(WebView webView, Context context, BaseMsg msg, JsCallback jsCallback) {

        String ers = validate(webView, context);

        if (!TextUtils.isEmpty(ers)) {
            jsCallback.confirm(FinanceRep.createRep(6, ers, "getH5cBasicInfo"));
            return;
        }

        JSONObject rst = new JSONObject();

        populateResult(rst, context);

        jsCallback.confirm(createRep(0, rst));
    }
}
