/*
 * Controller for paying an order without a password. The constructor reads orderId and
 * isOpenAndPay. start launches the common entrance activity with PasswdFreePayAction only when
 * orderId is present. deal marks a successful payment in the result before exiting the SDK or
 * answering the caller, and then closes the activity.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayAction;

import java.util.UUID;

import org.json.JSONObject;

public class PasswdFreePayController extends BaseController {

    public boolean isOpenAndPay = false;
    public String orderId;
    public boolean isMerChantEwalletObj;

    public PasswdFreePayController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        if (params != null) {
            orderId = params.optString("orderId");
            isOpenAndPay = params.optBoolean("isOpenAndPay");
        }
        // Captured once, at construction.
        isMerChantEwalletObj = getBus().isMerChantEwallet();
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        super.deal(baseEvent);
        // On success, any obj already on the event is replaced by {isPasswdFreePay: 1}; failures
        // keep their obj.
        if (baseEvent.isSuccess) {//免密支付成功
            JSONObject obj = new JSONObject();
            LogicUtil.jsonPut(obj, "isPasswdFreePay", 1);
            baseEvent.obj = obj;
        }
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
    public void start(Context context) {
        // A missing orderId reads as an empty string, so it lands here. The EP2107 report goes out
        // and ExitUtil fails with FC2202, without any call to this controller's deal.
        if (TextUtils.isEmpty(orderId)) {
            ExceptionUtil.uploadSentry("EP2107");
            ExitUtil.failCallback("FC2202", "参数非法");
        } else {
            CommonEntranceActivity.start(context, "passwdFreePay", PasswdFreePayAction.class.getCanonicalName(), UUID.randomUUID().toString());
        }

    }


}
