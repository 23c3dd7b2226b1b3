/*
 * Drives the SMS challenge of a risk check for RiskSmsFragment, choosing the channel by
 * frag.isUrsSms(). The risk channel requests an SMS over HTTP, while the URS channel sends and
 * checks its SMS through the "verifyUrs" controller. After a send, the fragment's send view shows
 * either a sent-to label or the default label. Verifying builds a JSON challenge and passes it to
 * the fragment: onVerifyRisk for the risk channel, or onVerifySuccess with a login id and token
 * for the URS channel. The phone number and risk type come from the fragment's arguments, falling
 * back to the account mobile.
 */
package com.netease.epay.sdk.risk.presenter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class EpayRiskSmsPresenter implements RiskSmsFragment.IRiskSmsPresenter {

    protected RiskSmsFragment frag;

    /**
     * chargeId and attach are stored from the SmsCode of a successful risk SMS send. verifyRiskSms
     * does not put them into its challenge.
     */
    protected String chargeId;

    protected String attach;
    /**
     * Key under which the entered code goes into challengeInfo. When it is null or empty, "sms" is
     * used instead.
     */
    public String smsRiskType;

    public EpayRiskSmsPresenter(RiskSmsFragment frag) {
        this.frag = frag;
        // Without arguments only the account mobile is set, and smsRiskType stays null, so
        // verification falls back to the "sms" key.
        if (frag.getArguments() != null) {
            mobilePhone = frag.getArguments().getString("epaysdk_sms_mobile");
            smsRiskType = frag.getArguments().getString("epaysdk_sms_riskType");
        } else {
            mobilePhone = BaseData.accountMobile;
        }
    }

    public String mobilePhone;

    private void sendRiskSms() {
        HttpClient.startRequest("get_risk_challenge_info.htm", new JsonBuilder().addBizType().build(), false, frag.getActivity(), smsCallback);
    }

    protected NetCallback<SmsCode> smsCallback = new NetCallback<SmsCode>() {
        @Override
        public boolean parseFailureBySelf(NewBaseResponse baseRsp) {
            // On failure the view goes back to the default label with both flags false, the same
            // state a failed URS send produces.
            frag.initSendSmsView("短信验证码", false, false);
            return false;
        }

        @Override
        public void success(FragmentActivity activity, SmsCode rsp) {
            chargeId = rsp.chargeId;
            attach = rsp.attach;
            frag.initSendSmsView("已发送至:" + mobilePhone, true, true);
        }

    };

    private void sendUrsSms() {
        // The URS channel sends to the fragment's risk account id. Its sent-to label shows the
        // display account id rather than mobilePhone.
        ControllerRouter.route("verifyUrs", frag.getActivity(), ControllerJsonBuilder.getUrsVerifySendJson(frag.getRiskAccountId()), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (result.isSuccess) {
                    frag.initSendSmsView("已发送至:" + frag.getDisplayAccountId(), true, true);
                } else {
                    frag.initSendSmsView("短信验证码", false, false);
                }
            }
        });
    }

    @Override
    public void sendSms() {
        if (frag.isUrsSms()) {
            sendUrsSms();
        } else {
            sendRiskSms();
        }
    }

    private void verifyRiskSms(String checkCode) {
        try {
            JSONObject json = new JSONObject();
            JSONObject challengeInfo = new JSONObject();
            // For example, with smsRiskType null and checkCode "123456", the fragment receives
            // {"challengeInfo":{"sms":"123456"}}. putOpt adds no entry when checkCode is null.
            challengeInfo.putOpt(TextUtils.isEmpty(smsRiskType) ? "sms" : smsRiskType, checkCode);
            json.put("challengeInfo", challengeInfo);
            frag.onVerifyRisk(json);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0301_P");
        }
    }

    private void verifyUrsSms(String checkCode) {
        ControllerRouter.route("verifyUrs", frag.getActivity(), ControllerJsonBuilder.getUrsVerifySmsJson(frag.getRiskAccountId(), checkCode), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // On failure the fragment is not called at all. On success, challengeType
                // "ursToken" labels a result whose loginId and loginToken are copied from the
                // controller's otherParams.
                if (result.isSuccess) {
                    JSONObject resultToPass = new JSONObject();
                    LogicUtil.jsonPut(resultToPass, "challengeType", "ursToken");
                    LogicUtil.jsonPut(resultToPass, "loginId", result.otherParams.opt("loginId"));
                    LogicUtil.jsonPut(resultToPass, "loginToken", result.otherParams.opt("loginToken"));
                    frag.onVerifySuccess(resultToPass);
                }
            }
        });
    }

    @Override
    public void verifySms(String checkCode) {
        if (frag.isUrsSms()) {
            verifyUrsSms(checkCode);
        } else {
            verifyRiskSms(checkCode);
        }
    }

}
