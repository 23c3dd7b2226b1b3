/*
 * Answers at once with no network call, always with the success code.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * Fingerprint pay status of this device: it can be shown and set only where the device has a
 * fingerprint sensor, and it is opened where the token saved on opening is still held.
 */
public class QueryFingerprintStatusRequest {
    private final Context context;

    public QueryFingerprintStatusRequest(Context context) {
        this.context = context;
    }

    public void queryStatus() {
        boolean supported = LogicUtil.isSupportFingerPrint(context, true);
        FingerEvent event = new FingerEvent(ErrorConstant.CUSTOM_CODE.SUCCESS.getCode(), null);
        event.isCanShow = supported;
        event.isCanSet = supported;
        // E.g. a device without support reports all three false even when a token is held; a
        // supported device with no token reports can show and can set but not opened.
        event.isOpened = supported && new FingerPrintHelper(context).containsToken();
        // With no "finger" controller the status is dropped.
        FingerController controller = (FingerController) ControllerRouter.getController("finger");
        if (controller != null) {
            controller.deal(event);
        }
    }
}
