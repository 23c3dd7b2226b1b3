/*
 * Drives an SMS verification dialog. It requests a code from "send_auth_code.htm", updates the
 * fragment's send view with the outcome, and posts the entered code to "security_validate.htm".
 * The constructor reads mobile, uuid, title and businessType from the fragment's arguments, and
 * these values shape both request bodies and the tip strings. The send and verify bodies come from
 * overridable builders, so a subclass can change the channel and the item key while keeping the
 * same request flow and callbacks.
 */
package com.netease.epay.sdk.sms;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class VerifySmsPresenter implements VerifySmsFragment.IVerifySmsPresenter {
    protected String mobilePhone;
    VerifySmsFragment frag;
    private String uuid;
    private String title;
    private String businessType;

    public VerifySmsPresenter(VerifySmsFragment frag) {
        this.frag = frag;
        // A fragment created without arguments makes this line throw a NullPointerException; the
        // fields below stay null when their key is absent.
        mobilePhone = frag.getArguments().getString("mobile");
        if (frag.getArguments().containsKey("uuid")) {
            uuid = (String) frag.getArguments().get("uuid");
        }
        if (frag.getArguments().containsKey("title")) {
            title = (String) frag.getArguments().get("title");
        }
        if (frag.getArguments().containsKey("businessType")) {
            businessType = (String) frag.getArguments().get("businessType");
        }
    }

    private void onVerify(JSONObject params) {
        // The base object comes from JsonBuilder with the business type added; each key of params
        // is then copied into it through LogicUtil.jsonPut, and a null params sends the base
        // object alone.
        JSONObject json = new JsonBuilder()
                .addBizType()
                .build();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                LogicUtil.jsonPut(json, key, params.opt(key));
            }
        }
        HttpClient.startRequest("security_validate.htm", json, false, frag.getActivity(), listener);
    }

    /**
     * On verify success the fragment is told and dismissed first, then the "verifySms" controller,
     * if one is registered, receives a "000000" event.
     */
    protected NetCallback listener = new NetCallback<Object>() {
        @Override
        public void success(FragmentActivity activity, Object data) {
            frag.verifySucc();
            frag.dismissAllowingStateLoss();

            VerifySmsController verifySmsController = (VerifySmsController) ControllerRouter.getController("verifySms");
            if (verifySmsController != null) {
                verifySmsController.deal(new BaseEvent("000000", null, frag.getActivity()));
            }
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            frag.verifyFail(response);
            return false;
        }
    };

    /**
     * Send body: smsType "MOBILE_SMS", plus businessType only when it is non-empty, so a missing
     * argument leaves the key out.
     */
    protected JSONObject buildSendVcodeJson() {
        JSONObject json = new JsonBuilder()
                .build();
        LogicUtil.jsonPut(json, "smsType", "MOBILE_SMS");
        if (!TextUtils.isEmpty(businessType)) {
            LogicUtil.jsonPut(json, "businessType", businessType);
        }
        return json;
    }

    /**
     * Example: code "123456" gives {"protectSmsValidItem":{"validContent":"123456"}}; putOpt skips
     * a null code, which leaves validItem empty.
     */
    protected JSONObject buildVerifyJson(String verifyCode) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject validItem = new JSONObject();
        validItem.putOpt("validContent", verifyCode);
        json.putOpt("protectSmsValidItem", validItem);
        return json;
    }

    @Override
    public void sendSms() {
        HttpClient.startRequest("send_auth_code.htm", buildSendVcodeJson(), false, frag.getActivity(), smsCallback);
    }

    protected NetCallback<SmsCode> smsCallback = new NetCallback<SmsCode>() {

        @Override
        public void success(FragmentActivity activity, SmsCode smsCode) {
            // The reply can arrive after the fragment is detached, when getString and the view
            // update would fail, so nothing is touched then.
            if (frag == null || !frag.isAdded()) {
                return;
            }
            frag.initSendSmsView(label(), verityCodeSendSuccTips(), true, true);
            // The subclass hook runs only after the send view has been updated.
            onSendSmsSuccess(smsCode);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            if (frag == null || !frag.isAdded()) {
                // When detached, the failure is reported as handled by returning true, with no
                // view update.
                return true;
            }
            frag.initSendSmsView(label(), verityCodeSendFailTips(), false, false);
            return false;
        }
    };

    /**
     * Empty hook that subclasses can override to use the returned SmsCode.
     */
    protected void onSendSmsSuccess(SmsCode smsCode) {

    }

    @Override
    public void verifySms(String verifyCode) {
        try {
            JSONObject validJson = buildVerifyJson(verifyCode);
            // Example: uuid "u1" and an empty businessType add only "uuid":"u1" next to the valid
            // item before onVerify merges it.
            if (!TextUtils.isEmpty(uuid))
                validJson.put("uuid", uuid);
            if (!TextUtils.isEmpty(businessType))
                validJson.put("businessType", businessType);

            onVerify(validJson);
        } catch (Exception e) {
            // Any exception while building the body, including JSONException, is reported under
            // "EP0607", and no request is sent.
            ExceptionUtil.handleException(e, "EP0607");
        }
    }

    @Override
    public String label() {
        return frag.getString(R.string.epaysdk_sms_verify_code);
    }

    @Override
    public String title() {
        return title;
    }

    String verityCodeSendFailTips() {
        // Plain concatenation, so a missing mobile argument shows as the text "null" after the
        // prefix.
        return frag.getString(R.string.epaysdk_vcode_will_wend2_) + mobilePhone;
    }

    String verityCodeSendSuccTips() {
        return frag.getString(R.string.epaysdk_vcode_sent2_phone_) + mobilePhone;
    }
}
