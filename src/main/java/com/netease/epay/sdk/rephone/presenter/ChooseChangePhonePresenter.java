/*
 * Routes the user through the identity check chosen on ChangePhoneActivity and, once it passes,
 * opens BindNewPhoneActivity. A password check type runs the verifyPwd controller and then
 * verifySms. Face recognition runs the face controller. Both paths end in finalControllerCallback.
 * Every routed controller shares a uuid that is generated per operation from the top bus session
 * and then handed to the next screen, so it must be set before any routing starts.
 */
package com.netease.epay.sdk.rephone.presenter;

import android.text.TextUtils;

import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.StringUtils;
import com.netease.epay.sdk.rephone.ui.BindNewPhoneActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;

public class ChooseChangePhonePresenter extends AbsPresenter<ChangePhoneActivity> {

    public ChooseChangePhonePresenter(ChangePhoneActivity activity) {
        super(activity);
    }

    @Override
    boolean validateParam(String... params) {
        // Exactly one value, the check type, is expected; any other count skips the whole
        // operation.
        return params != null && params.length == 1;
    }

    @Override
    public void startOperation(String... params) {
        if (!validateParam(params)) {
            return;
        }
        String checkType = params[0];
        // A fresh uuid is made on each call, before routing, because every callback below reads
        // this field.
        uuid = StringUtils.generateUuid(ControllerRouter.getTopBus().sessionId);
        // Short pay password maps to payFactor 1 and full pay password to 2; an unknown check type
        // routes nowhere, though the uuid has already been replaced.
        if (TextUtils.equals(checkType, "SHORT_PAY_PASSWORD&MOBILE_SMS")) {
            route2PasswordValidate(1);
        } else if (TextUtils.equals(checkType, "PAY_PASSWORD&MOBILE_SMS")) {
            route2PasswordValidate(2);
        } else if (TextUtils.equals(checkType, "FACE_RECOGNITION")) {
            route2FaceValidate();
        }
    }

    private String uuid;

    private void route2PasswordValidate(int payFactor) {
        ControllerRouter.route("verifyPwd", activity,
                ControllerJsonBuilder.getVerifyPwdJson(payFactor, 3, uuid, null), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            // The SMS step runs only after the password step succeeds; a failed
                            // result ends here with no further action.
                            ControllerRouter.route("verifySms", activity,
                                    ControllerJsonBuilder.getSMSJson(uuid, null, false),
                                    finalControllerCallback);
                        }

                    }
                });
    }

    /**
     * Shared end point of both paths; it tolerates a null result, unlike the inner callbacks,
     * which read result.isSuccess directly.
     */
    private ControllerCallback finalControllerCallback = new ControllerCallback() {
        @Override
        public void dealResult(ControllerResult result) {
            if (result != null && result.isSuccess) {
                BindNewPhoneActivity.start(activity, uuid);
            }
        }
    };


    private void route2FaceValidate() {
        ControllerRouter.route("face", activity,
                ControllerJsonBuilder.getFaceJson("verify_noAudit", uuid),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            finalControllerCallback.dealResult(result);
                        }
                    }
                });
    }
}
