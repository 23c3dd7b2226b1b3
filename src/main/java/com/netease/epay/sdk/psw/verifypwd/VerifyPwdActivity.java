/*
 * Builds the password page from the launching intent's extras and passes those extras on to it.
 * Back presses and successful password resets are routed to the "verifyPwd" controller. Without
 * that controller, back closes the screen and a reset result is dropped.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.content.Intent;
import android.os.Bundle;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.VerifyPwdController;

/**
 * Host of the payment-password pages: the long password (payFactor 1) or the short one.
 */
public class VerifyPwdActivity extends SdkActivity {
    /**
     * An int extra: 1 shows the long password page. A missing value counts as 2, so the short page
     * is shown.
     */
    public static final String KEY_PAY_FACTOR = "payFactor";
    /**
     * An int extra read by the page itself: 2 picks the loan presenter, any other value the app
     * presenter.
     */
    public static final String KEY_TYPE = "type";

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_transparent);
        // After a recreation the fragment manager restores the page that was already shown; adding
        // a new one would stack a second page on it.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // A copy of the extras, or an empty Bundle when there is no intent or no extras. In that
        // case getInt falls back to its default: no extras gives payFactor 2 and the short page.
        Bundle args = intent == null || intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        // Only exactly 1 gives the long page. For example, 0, 2, 3 or a missing key all give
        // VerifyShortPwdFragment.
        VerifyPwdBaseFragment fragment = args.getInt(KEY_PAY_FACTOR, 2) == 1
                ? new VerifyLongPwdFragment() : new VerifyShortPwdFragment();
        fragment.setArguments(args);
        LogicUtil.showFragmentInActivity(fragment, this);
    }

    @Override
    public void back(android.view.View v) {
        // Back is not passed to the default handling. With a controller, the flow gets a
        // user-abort event.
        VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
        } else {
            // With no controller left, closing the screen keeps the user from being stuck on it.
            finish();
        }
    }

    /**
     * What a password reset started from these pages reports: a reset password ends the check as
     * passed, anything else leaves the page for another try.
     */
    public ControllerCallback getResetPwdCallback() {
        return new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    VerifyPwdController controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd");
                    if (controller != null) {
                        // The reset's own code and message are forwarded, not "000000", so the
                        // controller sees what the reset reported.
                        controller.deal(new BaseEvent(result.code, result.msg, VerifyPwdActivity.this));
                    }
                }
            }
        };
    }
}
