/*
 * Sends one request to upload_risk_info.htm carrying riskPwdType on top of the builder's default
 * fields. Both callbacks do nothing, so the caller goes on with the pay without waiting for any
 * outcome.
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Tells the risk service, before a pay request, how the payer verifies (pay_pwd, pay_sms,
 * pay_fp). Its answer does not hold up the pay.
 */
public class SendRiskPrePay {

    public void upload(FragmentActivity activity, String riskPwdType) {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "riskPwdType", riskPwdType);
        HttpClient.startRequest("upload_risk_info.htm", params, false, activity, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity act, Object o) {
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Returning true absorbs every failure here, so a failed upload changes nothing in
                // the pay flow.
                return true;
            }
        }, false);
    }
}
