/*
 * Delivers each request outcome to exactly one handler, checked in a fixed order. Every path calls
 * onResponseArrived first and passes on the activity topActivity finds at that moment, which may
 * be null. onFailed, for requests with no readable answer, skips the risk and suggestion steps. A
 * risk block does not finish at once: its outcome comes back later through the routed callback.
 */
package com.netease.epay.sdk.base.network;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

import java.io.IOException;

/**
 * What HttpClient tells of a request (on the main thread), and the hooks by which a caller shapes
 * the parsing and the handling of failures. An answer goes to success(); a failure goes, in this
 * order, to parseFailureBySelf, to the risk check the server asks for ("risk" route), to the
 * suggested actions, and last to onUnhandledFail. Answers are for the SDK screen on top.
 */
public interface INetCallback<T> {

    /**
     * Called only when isSuccess() is true, and the activity may be null. The result is cast to T
     * without a check, so a wrong parse class fails where T is used.
     */
    void success(FragmentActivity activity, T t);

    /** The parsed answer (or a failure code for a bad HTTP status) and the request's parameters. */
    @SuppressWarnings("unchecked")
    default void onResponse(final NewBaseResponse response, Throwable throwable, JSONObject reqParams) {
        // Runs before any branch, so the hook fires once per answer, whichever handler takes it.
        onResponseArrived();
        // Looked up once, and every handler below gets this same value.
        FragmentActivity activity = topActivity();
        // With no parsed answer, the failure goes straight to onUnhandledFail with a generic
        // network code, skipping the self, risk and suggestion steps.
        if (response == null) {
            onUnhandledFail(activity, new NewBaseResponse("FC0003", "网络异常，请稍后再试"));
            return;
        }
        if (response.isSuccess()) {
            success(activity, (T) response.result);
            return;
        }
        // Gives the caller first refusal on every failed answer, before any risk or suggestion
        // handling.
        if (parseFailureBySelf(response)) {
            return;
        }
        // onRiskBlock runs before the route starts, so the caller reacts to the block before the
        // risk screen appears.
        if (response.riskType != null) {
            onRiskBlock(activity, response);
            // The risk route gets the blocked answer and the original request parameters, or an
            // empty object when there were none.
            JSONObject params = new JSONObject();
            LogicUtil.jsonPut(params, "response", response);
            LogicUtil.jsonPut(params, "interceptedParams", reqParams != null ? reqParams : new JSONObject());
            ControllerRouter.route("risk", activity, params, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    // The risk screen may have replaced the top screen, so the result's own
                    // activity is preferred.
                    FragmentActivity current = result.activity != null ? result.activity : topActivity();
                    // Passing leads to onLaterDeal and anything else to onUIChanged; neither path
                    // reaches onUnhandledFail.
                    if (result.isSuccess) {
                        onLaterDeal(current, response);
                    } else {
                        onUIChanged(current, response);
                    }
                }
            });
            return;
        }
        // The false flag marks the failure as not tied to a payment.
        if (onSuggestionError(activity, response.retdesc, response, false)) {
            return;
        }
        onUnhandledFail(activity, response);
    }

    /** The request did not get an answer (network) or the answer could not be read. */
    default void onFailed(String code, String msg, IOException e) {
        // No answer means no risk type and no suggestions, so only parseFailureBySelf and
        // onUnhandledFail can take it.
        onResponseArrived();
        NewBaseResponse response = new NewBaseResponse(code, msg);
        if (parseFailureBySelf(response)) {
            return;
        }
        onUnhandledFail(topActivity(), response);
    }

    /** The SDK screen on top, which a request's answer is for. */
    static FragmentActivity topActivity() {
        // Any top activity that is not a FragmentActivity, or no activity, gives null.
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    /** The result object parsed by the caller itself, or null to let HttpClient parse it. */
    T onBodyJson(String bodyJson);

    /** The class to parse the result as, or null to take the callback's type argument. */
    Class targetResponseClass();

    /** True when the caller has handled this failure itself. */
    boolean parseFailureBySelf(NewBaseResponse response);

    /** True when the failure's suggested actions were shown. */
    boolean onSuggestionError(FragmentActivity activity, String errorMsg, NewBaseResponse response, boolean isAttachedToPay);

    void onUnhandledFail(FragmentActivity activity, NewBaseResponse response);

    /** A risk check that blocked the request has been passed. */
    void onLaterDeal(FragmentActivity activity, NewBaseResponse response);

    /** The server asked for a risk check before the request may pass. */
    void onRiskBlock(FragmentActivity activity, NewBaseResponse response);

    /** A risk check was left without passing: the screen goes back to where it was. */
    void onUIChanged(FragmentActivity activity, NewBaseResponse response);

    void onResponseArrived();
}
