/*
 * Carries a controller's outcome back to the caller that routed it. It holds a code with its
 * message, an optional payload and activity, and a success flag derived from the code. Extra
 * key/value data can be chained on with put, which creates its JSON object on first use.
 */
package com.netease.epay.sdk.controller;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * What a controller hands back to the one that routed it.
 */
public class ControllerResult {
    public String code;
    public String msg;
    public boolean isSuccess;
    public Object obj;
    public FragmentActivity activity;
    public JSONObject otherParams;

    public ControllerResult(BaseEvent event) {
        this(event.code, event.msg, event.obj, event.activity);
    }

    public ControllerResult(String code, String msg) {
        this(code, msg, null, null);
    }

    public ControllerResult(String code, String msg, Object obj, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        this.obj = obj;
        this.activity = activity;
        // isSuccess is computed once here, so changing code later does not update it. A null code,
        // or any code other than the SUCCESS one, gives false.
        this.isSuccess = ErrorConstant.CUSTOM_CODE.SUCCESS.getCode().equals(code);
    }

    public ControllerResult put(String key, Object value) {
        if (otherParams == null) {
            otherParams = new JSONObject();
        }
        LogicUtil.jsonPut(otherParams, key, value);
        return this;
    }
}
