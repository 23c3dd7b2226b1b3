/*
 * Starts the password-free pay upgrade guide and relays its outcome. start only opens
 * PasswdFreePayUpgradeGuideActivity, and the result arrives in deal. With no callback, deal exits
 * the SDK; otherwise it passes code, msg and any JSONObject payload to the caller. It then closes
 * the activity.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayUpgradeGuideActivity;

import org.json.JSONObject;

/**
 * 免密支付升级唤起controller
 */

public class PasswdFreePayUpgradeController extends BaseController {


    public boolean isUpgradeAfterPay = false;

    public PasswdFreePayUpgradeController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        if (params != null) {
            // Defaults to false when params is null or the key is absent.
            isUpgradeAfterPay = params.optBoolean("isUpgradeAfterPay");
        }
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
        // The activity is closed only after the result has been handed on.
        FragmentActivity activity = baseEvent.activity;
        if (activity != null && !activity.isFinishing()) {
            baseEvent.activity.finish();
        }
    }

    @Override
    public void start(Context context) {
        PasswdFreePayUpgradeGuideActivity.startActivity(context);
    }
}
