/*
 * Runs the identity-confirmation flow from data given at construction. The constructor keeps
 * "uuid" and "btnString" from extData for the screens to read through getInstance. start opens
 * PrepareActivity, and deal ends the flow by closing the event's activity and then reporting the
 * result.
 */
package com.netease.epay.sdk.acid;

import android.content.Context;
import android.content.Intent;

import com.netease.epay.sdk.acid.ui.PrepareActivity;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class ConfirmIdController extends BaseController {

    private String uuid;
    private String btnString;

    public ConfirmIdController(JSONObject extData, ControllerCallback callback) {
        super(extData, callback);
        // With null extData both fields stay null; org.json optString gives an empty string for
        // absent keys, so the screens must treat null and empty alike.
        if (extData != null) {
            uuid = extData.optString("uuid");
            btnString = extData.optString("btnString");
        }
    }

    /**
     * Returns whatever the router holds under "confirmID", cast to this type; ConfirmIDActivity
     * calls it on every read.
     */
    public static ConfirmIdController getInstance() {
        return (ConfirmIdController) ControllerRouter.getController("confirmID");
    }

    @Override
    public void deal(BaseEvent event) {
        super.deal(event);
        // The screen that raised the event is closed first, so the result is reported with no
        // confirmation screen still open.
        if (event.activity != null && !event.activity.isFinishing()) {
            event.activity.finish();
        }

        // With a callback the caller gets a ControllerResult wrapping the event; without one, the
        // whole SDK is exited.
        if (callback != null) {
            exitByCallBack(new ControllerResult(event));
        } else {
            exitSDK(event);
        }
    }

    public String getBtnString() {
        return btnString;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public void start(Context context) {
        super.start(context);

        // 引导页
        if (context != null) {
            // Nothing is launched for a null context, and the intent carries no extras.
            context.startActivity(new Intent(context, PrepareActivity.class));
        }
    }
}
