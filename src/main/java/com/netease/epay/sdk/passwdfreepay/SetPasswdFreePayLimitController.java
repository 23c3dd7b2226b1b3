/*
 * Sets the password-free pay limit. The inherited start checks the agreement id and then calls go,
 * which opens the common entrance activity with SetPasswdFreePayLimitAction.
 */
package com.netease.epay.sdk.passwdfreepay;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.ui.SetPasswdFreePayLimitAction;

import java.util.UUID;

import org.json.JSONObject;

public class SetPasswdFreePayLimitController extends BaseSetPasswordFreePayPropController {
    public SetPasswdFreePayLimitController(JSONObject params, ControllerCallback callback) {
        super(params, callback);
    }

    /**
     * Static entry for the flow's result. It finds the live controller under setPasswdFreePayLimit
     * and forwards code, msg and activity, dropping otherParams. It does nothing when no
     * controller is registered.
     */
    public static void dealResult(ControllerResult controllerResult) {
        SetPasswdFreePayLimitController controller = (SetPasswdFreePayLimitController) ControllerRouter.getController("setPasswdFreePayLimit");
        if (controller != null) controller.deal(new BaseEvent(controllerResult.code, controllerResult.msg, controllerResult.activity));
    }

    @Override
    protected void go(Context context) {
        CommonEntranceActivity.start(context, "setPasswdFreePayLimit", SetPasswdFreePayLimitAction.class.getCanonicalName(), UUID.randomUUID().toString());
    }
}
