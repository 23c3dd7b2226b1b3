/*
 * Base of the risk check's pages. A subclass builds its view, wires setupTitleBarAction and
 * setupRiskOtherAccount, and passes its challengeInfo to onVerifyRisk. That method merges the
 * input with the controller's data and posts it to getSubmitResultUrl. A pass goes to
 * onVerifySuccess; a refusal first goes to interceptRiskError. Every controller access looks
 * "risk" up again and tolerates null.
 */
package com.netease.epay.sdk.risk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.RiskController;

import org.json.JSONObject;

import java.util.Map;

/**
 * A page of the risk check: it submits what the user gave (with the blocked request's
 * parameters) and reports the outcome to the "risk" controller.
 */
public abstract class RiskFragment extends SdkFragment {

    /**
     * The lookup is repeated on every call and may return null once the flow is gone; every caller
     * here checks for that.
     */
    protected RiskController controller() {
        return ControllerRouter.getController("risk");
    }

    /** Where the answer is submitted. */
    protected String getSubmitResultUrl() {
        return "risk_challenge.htm";
    }

    /** Name of what this page verifies (e.g. "payShortPassword"). */
    protected String getChallengeType() {
        // Null unless overridden. It is what switchToFace passes on as the challenge type.
        return null;
    }

    /** True when another page takes the input instead of the risk submit. */
    public boolean handleInputCompleted(String input) {
        return false;
    }

    /** A refused answer: true when the page handles it itself. */
    public boolean interceptRiskError() {
        return false;
    }

    /**
     * This and the two checks below all answer false when no controller is left.
     */
    protected boolean shouldUseSecurityVerifySubmit() {
        RiskController c = controller();
        return c != null && c.shouldUseSecurityVerifySubmit();
    }

    protected boolean isVerifyOtherAccount() {
        RiskController c = controller();
        return c != null && c.isRiskOnOtherAccount();
    }

    protected boolean allowSwitchVerifyItem2FaceDetect() {
        RiskController c = controller();
        return c != null && c.allowSwitchVerifyItem2FaceDetect();
    }

    /**
     * Nothing happens without a controller. Otherwise the switch gets the page's challenge type
     * and the risk account id.
     */
    protected void switchToFace() {
        RiskController c = controller();
        if (c != null) {
            RiskController.switchToFace(getActivity(), getChallengeType(), c.getRiskAccountId());
        }
    }

    /** The forgotten-password action of the page. */
    protected void handleNormalForgetPassword() {
    }

    /** Close leaves the check (user abort). */
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        if (titleBar == null) {
            return;
        }
        titleBar.setCloseShow(true);
        // The page is dismissed first, then the abort is sent if a controller is still there.
        titleBar.setCloseListener(v -> {
            dismissAllowingStateLoss();
            RiskController c = controller();
            if (c != null) {
                c.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
            }
        });
    }

    /** Shows whose account the check is for when it is not the current user's. */
    protected void setupRiskOtherAccount(View view) {
        TextView tv = view.findViewById(R.id.tv_risk_other_account);
        RiskController c = controller();
        // Layouts without this view skip the account line.
        if (tv == null) {
            return;
        }
        String display = c == null ? null : c.getRiskDisplayAccountId();
        // For example, a display id "abc" makes the line visible with that text, while null or ""
        // hides it.
        tv.setVisibility(TextUtils.isEmpty(display) ? View.GONE : View.VISIBLE);
        tv.setText(display);
    }

    protected void trackData(String element, String action, String eventType, Map<String, String> extra) {
        // Events are filed under "risk" and the page's simple class name, such as
        // "RiskCardFragment".
        EpayDaTrackUtil.trackEvent("risk", getClass().getSimpleName(), element, action, eventType, extra);
    }

    /** Submits the user's answer; the blocked request's parameters go with it. */
    public void onVerifyRisk(JSONObject params) {
        final RiskController c = controller();
        // The body is merged in this order: bizType, the controller's blocked request, the
        // security extras when enabled, and the page's own params last.
        JSONObject json = new JsonBuilder().addBizType().build();
        if (c != null && c.interceptedParams != null) {
            LogicUtil.jsonPut(json, "interceptedParams", c.interceptedParams);
        }
        if (c != null && shouldUseSecurityVerifySubmit()) {
            LogicUtil.jsonPutAll(json, c.getSecuritySubmitExtraParams());
        }
        LogicUtil.jsonPutAll(json, params);
        // Only the page's own params are kept for the success event, not the merged body.
        final JSONObject submitted = params;
        HttpClient.startRequest(getSubmitResultUrl(), json, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                onVerifySuccess(submitted);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                if (!interceptRiskError()) {
                    // The default failure handling runs only when the page did not take the
                    // refusal itself.
                    super.onUnhandledFail(activity, response);
                }
            }
        });
    }

    /** The check passed: the controller ends it with success (and what was verified). */
    public void onVerifySuccess(JSONObject verified) {
        RiskController c = controller();
        // The page is dismissed before the event, so it closes even when no controller is left.
        dismissAllowingStateLoss();
        if (c != null) {
            BaseEvent event = new BaseEvent("000000", null, getActivity());
            // The event carries the submitted params. For example, the general page sends
            // {"challengeInfo":{"general":"confirm"}}.
            event.obj = verified;
            c.deal(event);
        }
    }
}
