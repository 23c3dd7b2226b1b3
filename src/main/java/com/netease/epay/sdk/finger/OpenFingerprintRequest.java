/*
 * Runs in two steps: execute checks the device and starts a fingerprint read with this object as
 * the callback, and the read's answer then sends the open request or ends the flow. Every outcome
 * reaches the "finger" controller through result as one FingerEvent.
 */
package com.netease.epay.sdk.finger;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Opens fingerprint pay: the user's finger is read (purpose 1) and its value, joined with the
 * session id and RSA-encrypted, is sent to the server. A device that can't read a finger, or a
 * finger not read, ends with "-107" as FingerprintVerifyFragment reports it.
 */
public class OpenFingerprintRequest implements FingerPrintHelper.SimpleAuthenticationCallback {
    /**
     * Kept from execute for the request's activity, which must be a FragmentActivity.
     */
    private Context context;
    /**
     * Set only once the device check passes, so the callbacks run only after it exists.
     */
    private FingerPrintHelper helper;

    public void execute(Context context, boolean isCanSet) {
        this.context = context;
        if (!LogicUtil.isSupportFingerPrint(context, isCanSet)) {
            result("-107", "指纹相关操作失败");
            return;
        }
        // Built on the application context so the helper keeps no activity.
        helper = new FingerPrintHelper(context.getApplicationContext());
        helper.setCallback(this);
        helper.setPurpose(1);
        // A read that can't start ends at once with -107.
        if (!helper.authenticate()) {
            result("-107", "指纹相关操作失败");
        }
    }

    @Override
    public void onAuthenticationSucceeded(final String value) {
        // The sensor is stopped before the request, as the read is done.
        helper.stopAuthenticate();
        // The body is built in getJsonObject when the request is made, reading the "finger" bus
        // then.
        HttpClient.startRequest("open_fingerprint_pay.htm", new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                CustomerDataBus bus = ControllerRouter.getBusByCtrlKey("finger");
                JSONObject jo = new JsonBuilder().bus(bus).build();
                JSONObject item = new JSONObject();
                // E.g. value "v1" and sessionId "s9" encrypt "v1s9" with BaseData's public key;
                // the two are joined with no separator.
                LogicUtil.jsonPut(item, "validContent", RSA.encode(BaseData.getPK(), value + bus.sessionId));
                LogicUtil.jsonPut(jo, "fingerprintValidItem", item);
                LogicUtil.jsonPut(jo, "encryptType", "RSA2");
                return jo;
            }
        }, false, (FragmentActivity) context, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                result("000000", null);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                result(response.retcode, response.retdesc);
                // Returns true after the server's code and message are reported.
                return true;
            }
        });
    }

    @Override
    public void onAuthenticationFail(boolean keyInvalid) {
        // Any failed read stops the sensor and ends with -107.
        helper.stopAuthenticate();
        result("-107", "指纹相关操作失败");
    }

    private void result(String code, String msg) {
        FingerController controller = (FingerController) ControllerRouter.getController("finger");
        if (controller != null) {
            controller.deal(new FingerEvent(code, msg));
        }
    }
}
