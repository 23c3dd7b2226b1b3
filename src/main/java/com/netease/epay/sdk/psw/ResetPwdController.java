/*
 * Routes the card flow with card type 7 for type 2 and 6 otherwise, then turns its result into
 * this flow's exit. With no callback the result leaves the SDK. With a callback, a
 * ControllerResult with the same code and message is returned, plus "psw" set to getA() when the
 * card flow succeeded and getA() is non-null.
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
 * Controller "resetPwd": a forgotten payment password (type 1) or a first one (type 2) is set once
 * the user proves a card, through the card flow's password check (card type 6, or 7 for a first
 * password), whose code step sets the new password ("setPwd"). The result, with the new password as
 * "psw" once set, goes to whoever routed this flow.
 */
public class ResetPwdController extends BaseController {
    private final int type;

    public ResetPwdController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
        // Missing params or a missing "type" both give 1. For example, type 2 routes card type 7,
        // and any other value routes 6.
        type = params == null ? 1 : params.optInt("type", 1);
    }

    @Override
    public void start(Context context) {
        super.start(context);
        ControllerRouter.route("card", context, ControllerJsonBuilder.getCardJson(false, type == 2 ? 7 : 6, null), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (callback == null) {
                    exitSDK(new BaseEvent(result.code, result.msg));
                    return;
                }
                ControllerResult done = new ControllerResult(result.code, result.msg);
                // "psw" is added only on success and only when getA() returns a value; otherwise
                // just the code and message are returned.
                if (result.isSuccess && getA() != null) {
                    done.put("psw", getA());
                }
                exitByCallBack(done);
            }
        });
    }
}
