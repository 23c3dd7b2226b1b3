/*
 * Voice-call variant of the SMS verification presenter. It keeps the parent's request flow and
 * callbacks but sends smsType "MOBILE_VVC" and wraps the code under "phoneVVCValidItem". Labels
 * and tips come from voice resources, with the phone number given as a format argument.
 */
package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyVoicePresenter extends VerifySmsPresenter {
    public VerifyVoicePresenter(VerifySmsFragment frag) {
        super(frag);
    }

    @Override
    public String label() {
        return frag.getString(R.string.epaysdk_voice_verify_code);
    }

    @Override
    String verityCodeSendFailTips() {
        return frag.getString(R.string.epaysdk_ne_freephone_call_xx, mobilePhone);
    }

    @Override
    String verityCodeSendSuccTips() {
        // Uses the same resource as the failure tip, so the text does not change with the outcome.
        return frag.getString(R.string.epaysdk_ne_freephone_call_xx, mobilePhone);
    }

    @Override
    protected JSONObject buildSendVcodeJson() {
        JSONObject json = new JsonBuilder()
                .build();
        LogicUtil.jsonPut(json, "smsType", "MOBILE_VVC");
        return json;
    }

    @Override
    protected JSONObject buildVerifyJson(String verifyCode) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject validItem = new JSONObject();
        validItem.putOpt("validContent", verifyCode);
        json.putOpt("phoneVVCValidItem", validItem);
        return json;
    }
}
