/*
 * Chains two routed flows. It first routes verifyPwd with empty params; only when that succeeds
 * does it route setPwd with the JSON from ControllerJsonBuilder.getSetPwdJson. A failed check
 * exits with its code and message and never opens setPwd. Otherwise the setPwd result, success or
 * not, becomes this controller's exit.
 */
package com.netease.epay.sdk.psw;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * Controller "modifyPwd": the wallet's change of the short payment password: the current one is
 * checked ("verifyPwd"), then the new one set ("setPwd").
 */
public class ModifyPwdController extends BaseController {

    public ModifyPwdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    @Override
    public void start(final Context context) {
        super.start(context);
        // context is final so that the nested callback can route setPwd with the same context.
        ControllerRouter.route("verifyPwd", context, new JSONObject(), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (!result.isSuccess) {
                    exit(new BaseEvent(result.code, result.msg));
                    return;
                }
                ControllerRouter.route("setPwd", context, ControllerJsonBuilder.getSetPwdJson(true, false, null, 1), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult set) {
                        exit(new BaseEvent(set.code, set.msg));
                    }
                });
            }
        });
    }
}
