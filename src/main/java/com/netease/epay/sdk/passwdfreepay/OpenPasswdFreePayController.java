/*
 * Entry controller for opening password-free pay. The constructor copies the merchant's flags,
 * amount and selected pay method from params into public fields. start launches the common
 * entrance activity with the prefetch action. deal wraps every outcome into a JSON result that
 * carries biztype, isSuccess, code and msg alongside any fields the flow supplied.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.passwdfreepay.ui.PreFetchOpenPasswdFreePayInfoAction;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 开免密支付入口
 */
public class OpenPasswdFreePayController extends BaseController {

    public boolean isOpenAfterPay = false;
    public boolean isOpenAndPay = false;
    public boolean isOpenDefault = false;
    private String extraParam;
    public String amount;
    public String merchantSelectedPayMethod;
    public String merchantSelectedQuickPayId;

    public OpenPasswdFreePayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        if (params != null) {
            isOpenAfterPay = params.optBoolean("isOpenAfterPay");
            isOpenAndPay = params.optBoolean("isOpenAndPay");
            isOpenDefault = params.optBoolean("isOpenDefault");
            // The extra parameter is stored under key a and exposed through getA and setA.
            extraParam = params.optString("a");
            amount = params.optString("amount");
            merchantSelectedPayMethod = params.optString("payMethod");
            merchantSelectedQuickPayId = params.optString("quickPayId");
        }
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        super.deal(baseEvent);
        // The cast requires obj to be a JSONObject or null. A null obj starts a fresh object;
        // otherwise the flow's own fields are kept, and the four status keys overwrite any
        // same-named ones.
        JSONObject obj = (JSONObject) baseEvent.obj;
        if (obj == null) {
            obj = new JSONObject();
        }
        LogicUtil.jsonPut(obj, "biztype", CoreData.biz.type());
        LogicUtil.jsonPut(obj, "isSuccess", baseEvent.isSuccess);
        LogicUtil.jsonPut(obj, "code", baseEvent.code);
        LogicUtil.jsonPut(obj, "msg", baseEvent.msg);
        baseEvent.obj = obj;
        if (callback == null) {
            exitSDK(baseEvent);
        } else {
            ControllerResult result = new ControllerResult(baseEvent.code, baseEvent.msg);
            // obj was set to a JSONObject just above, so the callback always receives the enriched
            // object.
            if (baseEvent.obj instanceof JSONObject) {
                result.otherParams = (JSONObject) baseEvent.obj;
            }
            exitByCallBack(result);
        }
        FragmentActivity activity = baseEvent.activity;
        if (activity != null && !activity.isFinishing()) {
            baseEvent.activity.finish();
        }

    }

    public String getA() {
        return extraParam;
    }

    public void setA(String extraParam) {
        this.extraParam = extraParam;
    }

    @Override
    public void start(Context context) {
        // Fragments are cleared only when opening follows a payment and the context is an
        // SdkActivity.
        if (context instanceof SdkActivity && isOpenAfterPay) {
            LogicUtil.clearAllFragments((SdkActivity) context);
        }
        // A new random UUID is passed on each start.
        CommonEntranceActivity.start(context, "openPasswdFreePay", PreFetchOpenPasswdFreePayInfoAction.class.getCanonicalName(), UUID.randomUUID().toString());
    }
}
