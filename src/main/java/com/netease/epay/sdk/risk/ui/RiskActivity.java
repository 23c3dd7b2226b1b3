/*
 * Hosts the risk check's pages on a transparent layout. It hands itself to the "risk" controller
 * once created, and turns back presses into a user abort. Without that controller the screen
 * closes at once.
 */
package com.netease.epay.sdk.risk.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

/**
 * The see-through screen the risk check's pages are shown over; the "risk" controller puts its
 * page up once this screen exists.
 */
public class RiskActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // With no controller the screen finishes and returns before onActivityCreated, so no page
        // is ever shown.
        RiskController controller = ControllerRouter.getController("risk");
        if (controller == null) {
            finish();
            return;
        }
        // savedInstanceState is not checked, so this also runs when the screen is recreated.
        controller.onActivityCreated(this);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so the screen stays until the controller acts
        // on the abort.
        RiskController controller = ControllerRouter.getController("risk");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            finish();
        }
    }
}
