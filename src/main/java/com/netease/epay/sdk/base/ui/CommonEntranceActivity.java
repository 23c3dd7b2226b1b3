/*
 * Opens a see-through screen holding a controller key and an action class name. On first creation
 * it finds the routed controller, builds the named action by reflection and runs it. A missing
 * controller, or any failure to build or run the action, ends the SDK with an internal error code
 * and closes the screen.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * A see-through screen that runs one flow's pre-check action (named by class) for the controller
 * routed under the key; the action then opens the flow's screens or ends it.
 */
public class CommonEntranceActivity extends SdkActivity {
    private static final String EXTRA_CTRL_KEY = "ctrlKey";
    private static final String EXTRA_ACTION = "actionClassName";
    private static final String EXTRA_UUID = "uuid";

    public static void start(Context context, String ctrlKey, String actionClassName, String uuid) {
        Intent intent = new Intent(context, CommonEntranceActivity.class);
        intent.putExtra(EXTRA_CTRL_KEY, ctrlKey);
        intent.putExtra(EXTRA_ACTION, actionClassName);
        intent.putExtra(EXTRA_UUID, uuid);
        // Android requires a new task when an activity is started from a context that is not an
        // activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // A recreated screen does not run the action again, so the flow is not started twice.
        if (savedInstanceState != null) {
            return;
        }
        String ctrlKey = getIntent().getStringExtra(EXTRA_CTRL_KEY);
        String actionName = getIntent().getStringExtra(EXTRA_ACTION);
        BaseController controller = ControllerRouter.getController(ctrlKey);
        // The key must still resolve to a routed controller; otherwise the flow cannot go on, and
        // the SDK exits as failed.
        if (controller == null) {
            SdkExitKeeper.callExitFailed("FC1002", "SDK内部出现错误退出");
            finish();
            return;
        }
        try {
            // The class needs a public constructor taking exactly (SdkActivity, BaseController),
            // because getConstructor finds only public ones that match.
            AbsPreCheckAction action = (AbsPreCheckAction) Class.forName(actionName)
                    .getConstructor(SdkActivity.class, BaseController.class).newInstance(this, controller);
            action.execute();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0190");
            SdkExitKeeper.callExitFailed("FC1002", "SDK内部出现错误退出");
            finish();
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }
}
