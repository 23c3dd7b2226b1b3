/*
 * Posts the close request with the "finger" controller's bus and reports success or the server's
 * failure to that controller as a FingerEvent.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

/**
 * Closes fingerprint pay on the server; once closed, the token this device saved on opening is
 * deleted. The server's refusal is reported with its own code and message.
 */
public class CloseFingerprintRequest {

    /**
     * context must be a FragmentActivity, as it is cast for the request.
     */
    public void execute(final Context context) {
        HttpClient.startRequest("close_fingerprint_pay.htm",
                new JsonBuilder().bus(ControllerRouter.getBusByCtrlKey("finger")).build(), false,
                (FragmentActivity) context, new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity activity, Object o) {
                        // The token goes before the report, so a status query made on success
                        // already sees fingerprint pay as not opened.
                        FingerPrintHelper.deleteToken(context);
                        result("000000", null);
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        result(response.retcode, response.retdesc);
                        // Returns true once the code and message have been reported.
                        return true;
                    }
                });
    }

    private void result(String code, String msg) {
        // With no "finger" controller the result is dropped.
        FingerController controller = (FingerController) ControllerRouter.getController("finger");
        if (controller != null) {
            controller.deal(new FingerEvent(code, msg));
        }
    }
}
