/*
 * Chains opening password-free pay with paying the order without a password. start routes to
 * openPasswdFreePay with isOpenAndPay true, and whatever that flow returns comes back into this
 * controller's deal. toPasswdFreePay routes the passwdFreePay flow for orderId and reports its
 * outcome through the open controller it is given, rather than through this one. deal then exits
 * the SDK or answers the caller, and closes the activity.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.List;

import org.json.JSONObject;

public class PasswdFreeOpenAndPayController extends BaseController {

    public String orderId;
    public boolean isOpenDefault = false;
    public List<String> couponIdList;
    public String couponType;
    public boolean isMerChantEwalletObj;

    public PasswdFreeOpenAndPayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        if (params != null) {
            orderId = params.optString("orderId");
            isOpenDefault = params.optBoolean("isOpenDefault");
        }
        // Captured once, at construction, from the current business object.
        isMerChantEwalletObj = getBus().isMerChantEwallet();
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        super.deal(baseEvent);
        if (callback == null) {
            exitSDK(baseEvent);
        } else {
            ControllerResult result = new ControllerResult(baseEvent.code, baseEvent.msg);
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

    @Override
    public void start(final Context context) {
        JSONObject tagParams = new JSONObject();
        LogicUtil.jsonPut(tagParams, "isOpenAndPay", true);
        LogicUtil.jsonPut(tagParams, "isOpenDefault", isOpenDefault);
        ControllerRouter.route("openPasswdFreePay", context, tagParams, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                // Success is normalised to code 000000, and failures keep their own code. Either
                // way, the open flow's otherParams ride along as obj.
                if (controllerResult.isSuccess) {
                    BaseEvent baseEvent = new BaseEvent("000000", controllerResult.msg, controllerResult.activity);
                    baseEvent.obj = controllerResult.otherParams;
                    deal(baseEvent);
                } else {
                    BaseEvent baseEvent = new BaseEvent(controllerResult.code, controllerResult.msg, controllerResult.activity);
                    baseEvent.obj = controllerResult.otherParams;
                    deal(baseEvent);
                }
            }
        });
    }

    public void toPasswdFreePay(Context context, final OpenPasswdFreePayController controller) {
        // isOpenAndPay is added to the order's pay parameters; PasswdFreePayController reads it
        // into its own isOpenAndPay field.
        JSONObject passwdFreePayJson = ControllerJsonBuilder.getPasswdFreePayJson(orderId);
        LogicUtil.jsonPut(passwdFreePayJson, "isOpenAndPay", true);
        ControllerRouter.route("passwdFreePay", context, passwdFreePayJson, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                // The pay flow's own code is replaced: success becomes 000000 and any failure
                // becomes FC22A2. For example, a pay error that carried its own code still arrives
                // as FC22A2.
                controllerResult.code = controllerResult.isSuccess ? "000000" : "FC22A2";
                BaseEvent baseEvent = new BaseEvent(controllerResult.code, controllerResult.msg, controllerResult.activity);
                baseEvent.obj = controllerResult.otherParams;
                // The event goes to the open controller passed in, not to this controller.
                controller.deal(baseEvent);
            }
        });
    }
}
