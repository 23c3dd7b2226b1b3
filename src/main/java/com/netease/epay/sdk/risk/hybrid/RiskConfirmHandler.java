/*
 * Runs a face-verification flow for a fraud check when the web page asks, on the SdkActivity that
 * hosts the WebView. It replies to the page at once with code 0. When the face flow ends, its
 * result code and message go as a BaseEvent to the registered "risk" controller, and the activity
 * is closed.
 */
package com.netease.epay.sdk.risk.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

public class RiskConfirmHandler extends FinanceHandler<BaseMsg> {

    /**
     * The callback runs once the face flow ends. It forwards the result only if a "risk"
     * controller is registered, but finishes actv in every case.
     */
    private void startFace(final SdkActivity actv) {
        ControllerRouter.route("face", actv, ControllerJsonBuilder.getFaceJson("fraud_verify", null), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                RiskController controller = (RiskController) ControllerRouter.getController("risk");
                if (controller != null) {
                    controller.deal(new BaseEvent(result.code, result.msg));
                }

                actv.finish();
            }

        });
    }

    @Override
    protected void handleRequest(WebView view, Context mCtx, BaseMsg msg, JsCallback callback) {
        SdkActivity sdkActivity = null;
        // Only a WebView whose context is an SdkActivity can start the face flow. In any other
        // case the face step is skipped, yet the page still gets its reply.
        if (view != null && view.getContext() instanceof SdkActivity) {
            sdkActivity = ((SdkActivity) view.getContext());
        }

        if (sdkActivity != null) {
            startFace(sdkActivity);
        }
        // The reply goes out before the face flow has finished, so code 0 says nothing about the
        // face result.
        callback.confirm(createRep(0, null));
    }

    @Override
    protected BaseMsg buildMsgFromJson(JSONObject object) {
        return null;
    }
}
