/*
 * Presenter for a balance-payment code that reuses the parent's whole send and verify flow and
 * changes only the send request's body.
 */
package com.netease.epay.sdk.sms;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/**
 * Code check of a wallet-balance payment of the trading-platform merchant: the code is sent for
 * that payment.
 */
class VerifyECardPayPresenter extends VerifySmsPresenter {

    VerifyECardPayPresenter(VerifySmsFragment frag) {
        super(frag);
    }

    @Override
    protected JSONObject buildSendVcodeJson() {
        JSONObject json = super.buildSendVcodeJson();
        // The parent's body is kept and smsType is added to it, so the server sends a code meant
        // for this payment.
        LogicUtil.jsonPut(json, "smsType", "ECARD_PAY_SMS");
        return json;
    }
}
