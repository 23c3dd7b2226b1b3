/*
 * Shared base for controllers that change a property of an existing password-free pay agreement.
 * The constructor reads passwdFreePayId, and start refuses to run the subclass's go without it.
 * deal ends the flow and closes the reporting activity.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

public abstract class BaseSetPasswordFreePayPropController extends BaseController {

    public String passwdFreePayId;

    protected BaseSetPasswordFreePayPropController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        if (params != null) {
            this.passwdFreePayId = params.optString("passwdFreePayId");
        }
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        super.deal(baseEvent);
        if (callback == null) {
            exitSDK(baseEvent);
        } else {
            // Only code and msg reach the callback; any obj on the event is dropped.
            exitByCallBack(new ControllerResult(baseEvent.code, baseEvent.msg));
        }
        FragmentActivity activity = baseEvent.activity;
        if (activity != null && !activity.isFinishing()) {
            baseEvent.activity.finish();
        }
    }

    @Override
    public void start(Context context) {
        super.start(context);
        // optString yields an empty string for a missing key, so both a missing and an empty id
        // fail here with FC2202 before go runs.
        if (TextUtils.isEmpty(passwdFreePayId)) {
            exitByCallBack(new ControllerResult("FC2202", "免密支付签约ID为空"));
            return;
        }
        go(context);
    }

    abstract protected void go(Context context);



}
