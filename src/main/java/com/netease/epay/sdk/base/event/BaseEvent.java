/*
 * Carries a result code, a message, the screen's activity and an optional payload from a screen to
 * its controller; every constructor funnels into the three-argument one, which derives isSuccess.
 */
package com.netease.epay.sdk.base.event;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * Event a screen hands to its controller (BaseController.deal).
 */
public class BaseEvent {
    public String code;
    public String msg;
    public FragmentActivity activity;
    public Object obj;
    public boolean isSuccess;

    public BaseEvent(ErrorConstant.CUSTOM_CODE customCode) {
        this(customCode.getCode(), customCode.getMsg(), null);
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE customCode, FragmentActivity activity) {
        this(customCode.getCode(), customCode.getMsg(), activity);
    }

    public BaseEvent(NewBaseResponse response, FragmentActivity activity) {
        // Copies the server's retcode and retdesc; the response object itself is not kept.
        this(response.retcode, response.retdesc, activity);
    }

    public BaseEvent(String code, String msg) {
        this(code, msg, null);
    }

    public BaseEvent(String code, String msg, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        this.activity = activity;
        // Success is an exact match with SUCCESS's code; any other code, null included, counts as
        // failure.
        this.isSuccess = ErrorConstant.CUSTOM_CODE.SUCCESS.getCode().equals(code);
    }
}
