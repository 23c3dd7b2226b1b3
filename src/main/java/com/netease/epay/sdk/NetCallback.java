package com.netease.epay.sdk;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Callback of an SDK request: success() gets the parsed result. A failure goes, in this order, to
 * parseFailureBySelf, to the risk check the server asks for ("risk" route), to the suggested
 * actions, and last to onUnhandledFail (a toast by default). Answers come on the main thread, for
 * the SDK screen on top.
 */
public abstract class NetCallback<T> extends AbsNetCallback<T> {

    public abstract void success(FragmentActivity activity, T t);

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(final NewBaseResponse response, Throwable throwable, JSONObject reqParams) {
        onResponseArrived();
        final FragmentActivity activity = topActivity();
        if (response == null) {
            onUnhandledFail(activity, new NewBaseResponse("FC0003", "网络异常，请稍后再试"));
            return;
        }
        if (response.isSuccess()) {
            success(activity, (T) response.result);
            return;
        }
        if (parseFailureBySelf(response)) {
            return;
        }
        if (response.riskType != null) {
            onRiskBlock(activity, response);
            JSONObject params = new JSONObject();
            LogicUtil.jsonPut(params, "response", response);
            LogicUtil.jsonPut(params, "interceptedParams", reqParams != null ? reqParams : new JSONObject());
            ControllerRouter.route("risk", activity, params, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    FragmentActivity current = result.activity != null ? result.activity : topActivity();
                    if (result.isSuccess) {
                        onLaterDeal(current, response);
                    } else {
                        onUIChanged(current, response);
                    }
                }
            });
            return;
        }
        if (onSuggestionError(activity, response.retdesc, response, false)) {
            return;
        }
        onUnhandledFail(activity, response);
    }

    @Override
    public void onFailed(String code, String msg, IOException e) {
        onResponseArrived();
        NewBaseResponse response = new NewBaseResponse(code, msg);
        if (parseFailureBySelf(response)) {
            return;
        }
        onUnhandledFail(topActivity(), response);
    }

    private static FragmentActivity topActivity() {
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }
}
