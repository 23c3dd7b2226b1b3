/*
 * Starts an Epay password-free payment from a login token string. The token is parsed into a
 * LoginTokenResp. Non-"urs" accounts start at once. For "urs" accounts, a device id is fetched
 * through MpayManager first and stored on the response before payment starts. A device-id failure
 * is passed on to the listener.
 */
package com.netease.mpay.pay.onestep;

import android.app.Activity;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayManager;
import com.netease.mpay.UrsDeviceIdCallback;
import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.server.response.LoginTokenResp;

public class EpayOneStepPayHandler {

    private final Activity activity;
    private final String appId;
    private final String productCode;

    public EpayOneStepPayHandler(Activity activity, String appId, String productCode) {
        this.activity = activity;
        this.appId = appId;
        this.productCode = productCode;
    }

    public void handleOneStepPay(String loginToken, final EpayPayHandler.EpayResultListener listener) {
        final LoginTokenResp resp = LoginTokenResp.parse(loginToken);
        // An unparseable token ends the call here and the listener is never called.
        if (resp == null) {
            return;
        }

        // Only "urs" accounts need a device id; any other account type, including a null one,
        // starts payment straight away.
        if (!"urs".equals(resp.accountType)) {
            EpayPayHandler handler = new EpayPayHandler(activity, listener);
            handler.startOpenPasswdFreePay(resp);
            return;
        }

        MpayManager.getInstance().getDeviceId(activity, appId, productCode, new UrsDeviceIdCallback() {
            @Override
            public void onSuccess(String userId, String deviceId) {
                // Stores the fetched device id on the parsed token before it is handed to the
                // payment.
                resp.deviceId = deviceId;
                EpayPayHandler handler = new EpayPayHandler(activity, listener);
                handler.startOpenPasswdFreePay(resp);
            }

            @Override
            public void onFailure(int type, String reason) {
                Logger2.log("EpayOneStepPayHandler: getUrsDeviceId onFailure: " + type + " " + reason);
                // Reports the failure without giving its type or reason; those only go to the log.
                listener.onFailure();
            }
        });
    }
}
