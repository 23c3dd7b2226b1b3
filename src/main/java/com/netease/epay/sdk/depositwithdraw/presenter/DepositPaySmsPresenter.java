/*
 * Handles the SMS step of a deposit. init triggers a send at once, and sendSms asks the server for
 * a bank-sent code for the selected card and BaseData.orderAmount. The success callback keeps the
 * chargeId and oriMerchSeq that the server returns. pay bundles those ids with the typed code into
 * the request passed to the fragment's onPay, so a successful sendSms must come before pay for the
 * ids to be filled. One failure code gets its own dialog offering to add a bank card.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SmsCode;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.depositwithdraw.ui.IPaySms;
import com.netease.epay.sdk.depositwithdraw.ui.PaySmsFragment;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;

public class DepositPaySmsPresenter implements PaySmsFragment.IPaySmsPresenter {
    private IPaySms frag;
    /**
     * chargeId and oriMerchSeq start null and are set only by the SMS success callback.
     */
    private String chargeId;
    private String oriMerchSeq;

    public DepositPaySmsPresenter(IPaySms frag) {
        this.frag = frag;
    }

    @Override
    public void init() {
        // Starts the first send immediately through the fragment and marks the code as sent by the
        // bank, unlike the withdraw flow.
        frag.clickSendSmsButton();
        frag.setIsBankSend(true);
    }

    @Override
    public void sendSms() {
        JSONObject jsonObject = new JsonBuilder()
                .addBizType()
                .build();
        // The card and amount come from shared static state, set by the deposit screen's card
        // choice and its next().
        LogicUtil.jsonPut(jsonObject, "cardId", Card.getSelectedCardBankQuickPayId(DepositWithdrawController.lastCheckIndex));
        LogicUtil.jsonPut(jsonObject, "chargeAmount", BaseData.orderAmount);
        HttpClient.startRequest("send_charge_authcode.htm", jsonObject, false, frag.getActivity(), smsListener);
    }

    @Override
    public void pay(String payPwd) {
        JSONObject param = new JSONObject();
        try {
            param.put("challengeType", "sms");
            param.put("payMethod", "quickpay");
            param.put("chargeId", chargeId);
            param.put("oriMerchSeq", oriMerchSeq);
            param.put("authcode", payPwd);
            // bizType is written literally here instead of through JsonBuilder.addBizType. A
            // JSONException from put is reported, and onPay is then not called.
            param.put("hasShortPwd", BaseData.hasShortPwd);
            param.put("bizType", "charge");
            param.put("chargeAmount", BaseData.orderAmount);
            frag.onPay(param);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0005_P");
        }
    }

    private NetCallback<SmsCode> smsListener = new NetCallback<SmsCode>() {

        @Override
        public void success(FragmentActivity frgActivity, SmsCode data) {
            // Keeps the server's ids for the later pay() call and shows the selected card's mobile
            // number as the destination.
            chargeId = data.chargeId;
            oriMerchSeq = data.oriMerchSeq;
            frag.initSendSmsView(true, "\u5df2\u53d1\u9001\u81f3:" + Card.getSelectedCardMobile(DepositWithdrawController.lastCheckIndex));
        }

        @Override
        public boolean parseFailureBySelf(NewBaseResponse response) {
            // Retcode 016011 is handled here: it is tracked, a two-button dialog shows the
            // server's description, and returning true marks the failure as handled.
            if ("016011".equals(response.retcode)) {
                DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", response.retcode, response.retdesc);
                TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public String getMsg() {
                        return response.retdesc;
                    }

                    @Override
                    public String getRight() {
                        return frag.getString(R.string.epaysdk_add_bankcard);
                    }

                    @Override
                    public void leftClick() {
                        DATrackUtil.trackSuggestActionOccur("close", response.retcode, response.retdesc);
                    }

                    @Override
                    public void rightClick() {
                        DATrackUtil.trackSuggestActionOccur("addCard", response.retcode, response.retdesc);
                        // Opens the card controller to add a card. When it finishes, whatever the
                        // result, the original failure is passed to the dw controller as a
                        // BaseEvent, if that controller is registered.
                        ControllerRouter.route(
                                "card",
                                frag.getActivity(),
                                ControllerJsonBuilder.getCardJson(false, 3, null),
                                new ControllerCallback() {
                                    @Override
                                    public void dealResult(ControllerResult result) {
                                        DepositWithdrawController dwController = (DepositWithdrawController) ControllerRouter.getController("dw");
                                        if (dwController != null)
                                            dwController.deal(new BaseEvent(response.retcode, response.retdesc));
                                    }
                                });
                    }
                }).show(frag.getActivity().getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());
                return true;
            }


            // Every other failure resets the send button with a prompt and returns false.
            frag.initSendSmsView(false, "请先获取验证码");
            return false;
        }
    };
}
