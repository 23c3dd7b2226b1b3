/*
 * Reads the page's message as raw JSON through ResultMsg, answers the page first, and then sends
 * one event to the pay controller. The pay flow ends only if that controller is registered.
 */
package com.netease.epay.sdk.pay.hybrid;

import android.content.Context;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.BaseMsg;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import org.json.JSONObject;

/**
 * Bridge handler "cyberBankPayResult": the online bank page's pay result ends the pay flow, paid
 * only when the page says so (its code 000000), else with the page's code and message.
 */
public class H5BankPayResultHandler extends FinanceHandler<H5BankPayResultHandler.ResultMsg> {

    static class ResultMsg extends BaseMsg {
        ResultMsg(JSONObject data) {
            super(data);
        }

        JSONObject result() {
            return data;
        }
    }

    @Override
    protected void handleRequest(WebView view, Context mCtx, ResultMsg msg, JsCallback callback) {
        // The page is confirmed before the controller is looked up, so it gets an answer even when
        // no pay controller exists.
        callback.confirm(createRep(0, null));
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller == null) {
            return;
        }
        // A null message becomes an empty object, so both defaults below apply.
        JSONObject data = msg == null ? new JSONObject() : msg.result();
        // The activity comes from the WebView's context; any other kind of context, or a null
        // view, sends a null activity.
        FragmentActivity activity = view != null && view.getContext() instanceof FragmentActivity
                ? (FragmentActivity) view.getContext() : null;
        // Missing fields fall back to defaults: no code gives FC0000 and no msg gives the fixed
        // text. For example, {"code":"000000"} keeps its code and takes the default message.
        controller.deal(new BaseEvent(data.optString("code", "FC0000"), data.optString("msg", "支付未完成"), activity));
    }

    @Override
    protected ResultMsg buildMsgFromJson(JSONObject object) {
        return new ResultMsg(object);
    }
}
