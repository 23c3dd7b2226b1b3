/*
 * start opens VerifyPwdActivity with the password kind, type, tips and optional business type read
 * from params. deal is called when the page ends: it finishes the page and reports only the
 * event's code and message, to the routing callback if there is one, else out of the SDK.
 */
package com.netease.epay.sdk.psw;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;

import org.json.JSONObject;

/**
 * Controller "verifyPwd": asks the payment password (payFactor 1 the long one, 2 the short one)
 * and reports whether the server accepted it.
 */
public class VerifyPwdController extends BaseController {
    public String uuid;
    public boolean isSupportChangeWay;
    private final int payFactor;
    private final int type;
    private final String tips;
    private final String businessType;

    public VerifyPwdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // params must be non-null here, since it is read without a check; ModifyPwdController
        // routes with an empty JSONObject. The defaults are payFactor 2 (the short password) and
        // type 1.
        uuid = params.optString("uuid", null);
        payFactor = params.optInt("payFactor", 2);
        type = params.optInt("type", 1);
        tips = params.optString("tips", null);
        businessType = params.optString("businessType", null);
        isSupportChangeWay = params.optBoolean("isSupportChangeWay", false);
    }

    @Override
    public void start(Context context) {
        super.start(context);
        Bundle bundle = new Bundle();
        bundle.putInt(VerifyPwdActivity.KEY_PAY_FACTOR, payFactor);
        bundle.putInt(VerifyPwdActivity.KEY_TYPE, type);
        bundle.putString("tips", tips);
        // businessType is put only when given, so otherwise the key is absent from the bundle.
        if (businessType != null) {
            bundle.putString("businessType", businessType);
        }
        JumpUtil.go2Activity(context, VerifyPwdActivity.class, bundle);
    }

    /**
     * Ends the page and reports the result: to whoever routed this flow, or out of the SDK.
     */
    @Override
    public void deal(BaseEvent event) {
        FragmentActivity activity = event.activity;
        // finish is skipped for a page that is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        if (callback == null) {
            exitSDK(event);
        } else {
            exitByCallBack(new ControllerResult(event.code, event.msg));
        }
    }
}
