/*
 * Sends and checks SMS codes for quick-pay risk checks. Both requests are tagged with the type
 * "QUICK_PAY_RISK_SMS". The send request adds this type and the quickPayId from the fragment
 * arguments to the JsonBuilder's base JSON. The verify request wraps the captcha and the same type
 * under "protectSmsValidItem".
 */
package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyQuickSmsPresenter extends VerifySmsPresenter {

    private final String TYPE = "QUICK_PAY_RISK_SMS";
    private String quickPayId;

    public VerifyQuickSmsPresenter(VerifySmsFragment fragment) {
        super(fragment);
        // The fragment's arguments must be non-null here, or this line throws.
        quickPayId = fragment.getArguments().getString("quickPayId");
    }

    @Override
    protected JSONObject buildSendVcodeJson() {
        JSONObject requestJson = new JsonBuilder().build();
        LogicUtil.jsonPut(requestJson, "smsType", TYPE);
        LogicUtil.jsonPut(requestJson, "quickPayId", quickPayId);
        return requestJson;
    }

    @Override
    protected JSONObject buildVerifyJson(String captcha) throws JSONException {
        JSONObject requestJson = new JSONObject();
        JSONObject validItem = new JSONObject();
        validItem.putOpt("validContent", captcha);
        validItem.putOpt("type", TYPE);
        requestJson.putOpt("protectSmsValidItem", validItem);
        return requestJson;
    }
}
