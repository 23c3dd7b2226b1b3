/*
 * Handles the SMS step of a withdrawal. sendSms requests a code for the selected card and
 * BaseData.orderAmount, and pay builds the withdraw request from the typed code and passes it to
 * the fragment's onPay. Unlike the deposit flow, no server ids are kept between the two calls, so
 * pay only rereads the shared card index and amount.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.ui.IPaySms;
import com.netease.epay.sdk.depositwithdraw.ui.PaySmsFragment;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class WithdrawPaySmsPresenter implements PaySmsFragment.IPaySmsPresenter {
    private IPaySms frag;

    public WithdrawPaySmsPresenter(IPaySms frag) {
        this.frag = frag;
    }

    @Override
    public void init() {
        // No send is started on init, and the code is marked as not sent by the bank.
        frag.setIsBankSend(false);
    }

    @Override
    public void sendSms() {
        JSONObject jsonObject = new JsonBuilder()
                .addBizType()
                .build();

        Card currentCard = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
        // cardId is left out of the request when no card is selected.
        if (currentCard != null) {
            LogicUtil.jsonPut(jsonObject, "cardId", currentCard.getBankQuickPayId());
        }
        LogicUtil.jsonPut(jsonObject, "withDrawAmount", BaseData.orderAmount);
        HttpClient.startRequest("send_withdraw_auth_code.htm", jsonObject, false, frag.getActivity(), smsListener);
    }

    @Override
    public void pay(String payPwd) {
        JSONObject param = new JSONObject();
        try {
            param.put("cardId", Card.getSelectedCardBankQuickPayId(DepositWithdrawController.lastCheckIndex));
            param.put("withDrawAmount", BaseData.orderAmount);
            param.put("challengeType", "sms");
            param.put("authcode", payPwd);
            param.put("hasShortPwd", BaseData.hasShortPwd);
            param.put("bizType", "withdraw");
            Card card = Card.getSelectedCard(DepositWithdrawController.lastCheckIndex);
            // The full card number is added only when a selected card exists.
            if (card != null)
                param.put("completeCardNo", card.cardNumber);
            frag.onPay(param);
        } catch (Exception e) {
            // A JSONException from put is reported, and onPay is then not called.
            ExceptionUtil.handleException(e, "EP0001_P");
        }
    }

    private NetCallback<SmsCode> smsListener = new NetCallback<SmsCode>() {
        @Override
        public void success(FragmentActivity frgActivity, SmsCode data) {
            // The destination shown is the account's mobile number, not the card's.
            frag.initSendSmsView(true, "\u5df2\u53d1\u9001\u81f3:" + BaseData.accountMobile);
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            // Any failure resets the send button with a prompt and returns false.
            frag.initSendSmsView(false, "请先获取验证码");
            return false;
        }
    };

}
