/*
 * Drives the phone-change flow as a controller. The constructor reads an optional cbgCustom flag
 * from the config, and start opens the entrance activity with that flag. deal asks
 * FrameworkActivityManager to pop the activities above ChangePhoneEntranceActivity, then hands the
 * event to exit.
 */
package com.netease.epay.sdk.rephone;

import android.content.Context;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.rephone.ui.ChangePhoneEntranceActivity;

import org.json.JSONObject;

public class ModifyPhoneController extends BaseController {

    private boolean cbgCustom = false;

    public ModifyPhoneController(JSONObject config, ControllerCallback finalControllerCallback) {
        super(config, finalControllerCallback);
        if (config != null) {
            // A null config or a missing key leaves the default false, so the entrance page takes
            // its non-custom path.
            cbgCustom = config.optBoolean("cbgCustom", false);
        }
    }

    @Override
    public void deal(BaseEvent event) {
        FrameworkActivityManager.getInstance().popAndFinishAboveTargetClass(ChangePhoneEntranceActivity.class);
        exit(event);
    }

    @Override public void start(Context context) {
        super.start(context);
        ChangePhoneEntranceActivity.start(context, cbgCustom);
    }
}
