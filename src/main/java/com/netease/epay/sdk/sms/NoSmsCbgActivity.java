/*
 * Informs the user that no safe phone is bound and ends the code flow. Both the done button and
 * the system back key go through onBackPressed, which reports the failure to the registered
 * "verifySms" controller.
 */
package com.netease.epay.sdk.sms;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

/**
 * Shown when a trading-platform combined payment needs a code but the account has no safe phone:
 * tells the user so; closing ends the flow.
 */
public class NoSmsCbgActivity extends SdkActivity {

    /**
     * The uuid goes into the extras under "uuid".
     */
    public static void start(Context context, String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        JumpUtil.go2Activity(context, NoSmsCbgActivity.class, bundle);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_frag_onlymsg);
        ((TextView) findViewById(R.id.tv_msg)).setText(R.string.epaysdk_failed_no_safe_phone);
        // The button reuses the back path, so both exits report the same failure.
        findViewById(R.id.btn_done).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // With a controller, it handles event FC1203 together with this activity and the
        // no-safe-phone message. Without one, the screen just closes; super.onBackPressed is never
        // called.
        VerifySmsController controller = ControllerRouter.getController("verifySms");
        if (controller != null) {
            controller.deal(new BaseEvent("FC1203", getString(R.string.epaysdk_failed_no_safe_phone), this));
        } else {
            finish();
        }
    }
}
