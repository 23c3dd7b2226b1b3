/*
 * Drives the SMS step when the new card's bank can pay as the card is bound. clickDone sends
 * quickPayId, chargeId, attach and the typed code to pay.htm as an SMS-challenged quick pay of the
 * order. sendSms resends the sign code by replaying the JSON of the first send. The ids and attach
 * are shared fields that each resend refreshes, so clickDone uses the latest send's values. A
 * failed pay that ends in a toast clears the input.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayCallback;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS step of adding a card and paying with it: the code signs the card and pays the order in one
 * pay request; a wrong code clears the input for another try.
 */
public class AddCardPay3SmsPresenter extends AddCard3SmsBasePresenter {

    public AddCardPay3SmsPresenter(PayAddCard3Fragment host) {
        super(host);
    }

    @Override
    public void initViews() {
        // getView() is null until the host's view exists; in that case etInputSms is left unset.
        if (host.getView() != null) {
            etInputSms = host.getView().findViewById(R.id.et_input_sms);
        }
    }

    @Override
    public void clickDone(String smsAuthCode) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "quickPayId", quickPayId);
        LogicUtil.jsonPut(params, "chargeId", chargeId);
        LogicUtil.jsonPut(params, "attach", attach);
        LogicUtil.jsonPut(params, "authcode", smsAuthCode);
        LogicUtil.jsonPut(params, "challengeType", "sms");
        LogicUtil.jsonPut(params, "payMethod", "quickpay");
        LogicUtil.jsonPut(params, "bizType", "order");
        // Adds the password-free pay fields from PayController to the same params before the
        // request goes out.
        PayController.addPasswordFreePayInfo(params);
        HttpClient.startRequest("pay.htm", params, false, activity, new PayCallback<PayingResponse>() {
            @Override
            protected void other_toast_issue(NewBaseResponse response, FragmentActivity activity) {
                // Only failures handled as a toast clear the input, ready for a fresh code.
                super.other_toast_issue(response, activity);
                host.clearInput();
            }
        });
    }

    /** Sends the code again with the request that sent it first. */
    @Override
    public void sendSms() {
        JSONObject params;
        try {
            // reSendSmsJsonString holds the params of the first send. If it is null or not valid
            // JSON, a bare biz-type request is sent instead.
            params = new JSONObject(reSendSmsJsonString);
        } catch (JSONException | NullPointerException e) {
            params = new JsonBuilder().addBizType().build();
        }
        HttpClient.startRequest("send_sign_authcode.htm", params, false, activity, new NetCallback<AddCardInfoPay>() {
            @Override
            public void success(FragmentActivity act, AddCardInfoPay resp) {
                quickPayId = resp.quickPayId;
                chargeId = resp.chargeId;
                attach = resp.attach;
                // The amount is replaced only when the answer carries one, so a resend without an
                // amount keeps the earlier order amount.
                if (resp.amount != null) {
                    payOrderAmount = resp.amount;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
    }
}
