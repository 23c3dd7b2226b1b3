/*
 * Drives the SMS step when the bank cannot pay as the card is bound. clickDone sends the code with
 * quickPayId, chargeId and attach to validate_sign_authcode.htm, and on success the pay continues.
 * Inside a CardPayActivity it moves on to setShortPwd with the new quickPayId. Otherwise it starts
 * PayingActivity and finishes the current activity. sendSms replays the first send's JSON and
 * refreshes the ids and attach that clickDone reads.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS step of binding a card while paying when its bank cannot pay as it is bound: the code signs
 * the card, then the pay goes on with it as a bound card (password set if needed, then paid).
 */
public class OnlyAddCard3SmsPresenter extends AddCard3SmsBasePresenter {

    public OnlyAddCard3SmsPresenter(PayAddCard3Fragment host) {
        super(host);
    }

    @Override
    public void initViews() {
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
        HttpClient.startRequest("validate_sign_authcode.htm", params, false, activity, new NetCallback<Object>() {
            @Override
            public void onUnhandledFail(FragmentActivity act, NewBaseResponse response) {
                super.onUnhandledFail(act, response);
                // After the default handling of an unhandled failure, the input is cleared so the
                // user can type the code again.
                host.clearInput();
            }

            @Override
            public void success(FragmentActivity act, Object resp) {
                // The check uses the presenter's activity field, not the callback's act.
                if (activity instanceof CardPayActivity) {
                    ((CardPayActivity) activity).setShortPwd(quickPayId);
                } else {
                    // The pay page is started before this one finishes, so the flow always has a
                    // screen.
                    PayingActivity.startActivity(activity);
                    activity.finish();
                }
            }
        });
    }

    /** Sends the code again with the request that sent it first. */
    @Override
    public void sendSms() {
        JSONObject params;
        try {
            // Uses the same fallback as the pay-as-bound step: a null or invalid saved request
            // becomes a bare biz-type request.
            params = new JSONObject(reSendSmsJsonString);
        } catch (JSONException | NullPointerException e) {
            params = new JsonBuilder().addBizType().build();
        }
        HttpClient.startRequest("send_sign_authcode.htm", params, false, activity, new NetCallback<AddCardInfoPay>() {
            @Override
            public void success(FragmentActivity act, AddCardInfoPay resp) {
                // Only the ids and attach are kept here, because validating the code needs nothing
                // else from the answer.
                quickPayId = resp.quickPayId;
                chargeId = resp.chargeId;
                attach = resp.attach;
            }
        });
    }

    @Override
    public void onDestroy() {
    }
}
