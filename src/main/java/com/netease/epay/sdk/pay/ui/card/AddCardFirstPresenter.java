/*
 * Drives the first add-card screen: it loads the bank list if BaseData holds none, looks up the
 * bank as the user types the card number, and on the next click queries full card info, then
 * either sends the add-card SMS (identified users) or opens PayAddCard2Fragment. The chosen bank
 * lives in selectedCardInfo, which is set from the prefix lookup, from the bank-change broadcast
 * or from the next-click response, and each of these paths calls showCardInfo. showCardInfo
 * refreshes the bank label, the bind-pay discount and the pay-gate info kept in bankPayGateInfo.
 * The constructor registers a local broadcast receiver, so destory must be called to unregister
 * it. Tracking events get the current bank id, card type and bank name added by appendBankInfo.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.AddCardNumber;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.QueryCardTypeInfo;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.model.QueryBankInfo;
import com.netease.epay.sdk.base_card.presenter.IAddCardPresenter;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCardFirstPresenter extends BaseAddCardPresenter<IAddCardView> implements IAddCardPresenter {

    protected IAddCardView host;
    /**
     * Bank and card type currently shown; null when the prefix lookup found no single match, which
     * clears the label and hides the discount.
     */
    protected SupportBanks selectedCardInfo;
    /**
     * Last successful pay-gate response, handed on to PayAddCard2Fragment by goNextPage.
     */
    private BankPayGateInfo bankPayGateInfo;

    /**
     * host.getActivity() must be an SdkActivity or the cast throws; the receiver registered here
     * stays live until destory is called.
     */
    public AddCardFirstPresenter(IAddCardView host) {
        this.host = host;
        actv = (SdkActivity) host.getActivity();
        LocalBroadcastManager.getInstance(actv).registerReceiver(bankChangedReceiver, new IntentFilter("com.netease.epaysdk.addcard.change.bank"));
    }

    /**
     * Pairs with the registration in the constructor and must run when the view goes away.
     */
    @Override
    public void destory() {
        if (actv != null) {
            LocalBroadcastManager.getInstance(actv).unregisterReceiver(bankChangedReceiver);
        }
    }

    /**
     * Takes the bank picked in the bank picker opened by changeCard, but only while the card-type
     * row is visible; the extras become a fresh SupportBanks, so any extra missing from the intent
     * ends up as a null field.
     */
    BroadcastReceiver bankChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //  正在展示选卡界面，且收到result通知
            if (host.isInputCardTypeVisible() && "com.netease.epaysdk.addcard.change.bank".equals(intent.getAction())) {
                SupportBanks info = new SupportBanks();
                info.cardType = intent.getStringExtra("addcard_card_type");
                info.bankId = intent.getStringExtra("addcard_bank_id");
                info.bankName = intent.getStringExtra("addcard_bank_name");

                selectedCardInfo = info;
                showCardInfo();

                // track
                Map<String, String> trackParams = new HashMap<>();
                appendBankInfo(trackParams);
                host.trackData("normalBind", "cardTypeConfirm", "click", trackParams);
            }
        }
    };

    @Override
    public void updateCreditExpire(String date) {
        this.creditExpire = date;
    }

    /**
     * Runs once the bank list is available; empty here, and subclasses may override it.
     */
    protected void afterInitView() {

    }

    /**
     * The list is cached in BaseData by queryBanks, so a later screen with a non-empty cache skips
     * the request.
     */
    public void initView() {
        // 已有银行列表则直接初始化，否则先查询
        if (!TextUtils.isEmpty(BaseData.supportBanksJsonEnCodes)) {
            afterInitView();
        } else {
            queryBanks();
        }
    }

    /**
     * payType is sent only for preAuth, and bankStyleId only when the pay controller has a
     * non-empty one. afterInitView runs only for a non-null response, whose string form is cached
     * first; failures fall to NetCallback's default handling and afterInitView does not run.
     */
    protected void queryBanks() {
        JSONObject jsonRequest = new JsonBuilder().addBizType().build();
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(jsonRequest, "payType", BaseData.payType);
        }
        if (!AddCardOpenLogic.isCMBAppInstalled(actv)) {
            // Sent only when AddCardOpenLogic.isCMBAppInstalled reports false, and as a nested
            // JSON string such as {"cmbAppInstallFlag":false}, not as an object.
            JSONObject cmbAppInstaller = new JSONObject();
            LogicUtil.jsonPut(cmbAppInstaller, "cmbAppInstallFlag", Boolean.FALSE);
            LogicUtil.jsonPut(jsonRequest, "bankAppInstallFlag", cmbAppInstaller.toString());
        }
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && !TextUtils.isEmpty(payController.bankStyleId)) {
            LogicUtil.jsonPut(jsonRequest, "bankStyleId", payController.bankStyleId);
        }

        HttpClient.startRequest("query_all_sign_bank_list.htm", jsonRequest, false, actv, new NetCallback<QueryBankInfo>() {
            @Override
            public void success(FragmentActivity act, QueryBankInfo resp) {
                if (resp != null) {
                    BaseData.supportBanksJsonEnCodes = resp.toString();
                    afterInitView();
                }
            }
        });
    }

    /**
     * Runs on a partial card number. Success sets selectedCardInfo only when exactly one bank
     * matches (hasCardType) and clears it otherwise; on failure the previous selection stays. Both
     * paths refresh the label and, for identified users, fetch the reserved phone number.
     */
    @Override
    public void queryCardBin(String cardNum) {
        // 跟踪签约支付调起
        new TrackEventBiz().execute(actv, "newQuick", null, null, null);

        // Kept so goNextPage can pass the number on.
        this.cardNum = cardNum;
        HttpClient.startRequest("query_card_info_by_prefix.htm", makeQueryCardInfoRequest(cardNum), false, actv, new NetCallback<QueryCardTypeInfo>() {
            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                showCardInfo();
                if (BaseData.identityInfo != null && BaseData.identityInfo.identified) {
                    getPrefillMobilePhone();
                }
            }

            @Override
            public void success(FragmentActivity act, QueryCardTypeInfo resp) {
                if (hasCardType(resp)) {
                    selectedCardInfo = resp.supportBanks.get(0);
                } else {
                    selectedCardInfo = null;
                }
                showCardInfo();
                //当已实名时 就获取手机号，若没有实名则不会获取手机号，手机号框是空的
                if (BaseData.identityInfo != null && BaseData.identityInfo.identified) {
                    getPrefillMobilePhone();
                }
            }
        }, false);
    }

    @Override
    protected String getCertNo() {
        return null;
    }

    /**
     * The number is encrypted with the top bus's AES key, and "encrypted" is derived by comparing
     * output with input, so output equal to the input is reported as plaintext. A null cardNum
     * gives a request holding only the biz type.
     */
    protected JSONObject makeQueryCardInfoRequest(String cardNum) {
        JSONObject jsonRequest = new JsonBuilder().addBizType().build();
        if (cardNum != null) {
            String encryptCardNum = DigestUtil.aesEncode(cardNum, ControllerRouter.getTopBus());
            boolean encrypted = !cardNum.equals(encryptCardNum);
            LogicUtil.jsonPut(jsonRequest, "encrypted", encrypted);
            LogicUtil.jsonPut(jsonRequest, "cardNo", encryptCardNum);
        }

        return jsonRequest;
    }

    /**
     * cardNum must be non-null, since its length is read at once. A 16-digit number is tracked as
     * cardNum=16 with its first 10 digits as cardPrefix; shorter numbers go in whole. The same map
     * is reused for the result event.
     */
    @Override
    public void nextClick(String cardNum) {
        this.cardNum = cardNum;

        // track
        final Map<String, String> trackParams = new HashMap<>();
        trackParams.put("cardNum", String.valueOf(cardNum.length()));
        String cardPrefix = cardNum.length() > 10 ? cardNum.substring(0, 10) : cardNum;
        trackParams.put("cardPrefix", cardPrefix);
        appendBankInfo(trackParams);
        host.trackData("normalBind", "nextButton", "click", trackParams);

        HttpClient.startRequest("query_card_info.htm", makeQueryCardInfoRequest(this.cardNum), false, actv, new NetCallback<AddCardNumber>() {
            @Override
            public void onResponseArrived() {
                // Re-enables the button as soon as any response arrives, success or failure.
                host.setButtonEnable(true);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // For this retcode only whether an AES key is present is reported, so that key
                // mismatches can be traced.
                if ("090109".equals(response.retcode)) {
                    String key = DigestUtil.getAesKey(ControllerRouter.getTopBus());
                    Watch.Builder watchBuilder = new SWBuilder();
                    watchBuilder.action("EP_090109");
                    watchBuilder.extra("key", TextUtils.isEmpty(key) ? "empty" : "present");
                    PacManHelper.eat(watchBuilder.build());
                }
                // track
                trackParams.put("result", "FAILED");
                trackParams.put("errorSource", "after");
                trackParams.put("errorCode", response.retcode);
                trackParams.put("errorMsg", response.retdesc);
                trackParams.put("frid", clientRequestId);
                appendBankInfo(trackParams);
                host.trackData("normalBind", "nextButton", "callResult", trackParams);

                return super.parseFailureBySelf(response);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                if (ErrorConstant.changeBankList.contains(response.retcode)) {
                    DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", response.retcode, response.retdesc);
                    LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                        @Override
                        public void leftClick() {

                        }

                        @Override
                        public void rightClick() {
                            activity.finish();
                            //强制唤起支付方式选择页(文案来自后台)
                            PayController payController = (PayController) ControllerRouter.getController("pay");
                            if (payController != null) {
                                payController.foceToPayChooser = true;
                            }
                            PayingActivity.startActivity(activity);
                        }

                        @Override
                        public String getMsg() {
                            return response.retdesc;
                        }

                        @Override
                        public String getRight() {
                            return "更换支付方式";
                        }
                    }), activity);
                }
            }

            @Override
            public void success(FragmentActivity act, AddCardNumber resp) {
                trackParams.put("result", "SUCCESS");
                trackParams.put("frid", clientRequestId);
                appendBankInfo(trackParams);
                host.trackData("normalBind", "nextButton", "callResult", trackParams);

                dealCardNumResponse(resp);
            }
        });
    }

    /**
     * NOTSUPPORT stops with a toast. Otherwise the response's bank wins, unless it has no bankId
     * and a bank with an id was already picked; then the picked bank and its card type are kept.
     * Example: resp bankId B1 with cardType credit sets isCreditCard true, rebuilds
     * selectedCardInfo from the response and redraws it with the full input form. Identified users
     * go straight to the SMS step; others open the second page.
     */
    private void dealCardNumResponse(AddCardNumber resp) {
        if ("NOTSUPPORT".equals(resp.status)) {
            ToastUtil.show(actv, "暂不支持该银行卡,请更换重试");
        } else {
            if (!TextUtils.isEmpty(resp.bankId)&& TextUtils.equals(resp.cardType, "credit")) {
                isCreditCard = true;
            } else {
                isCreditCard = false;
            }
            if (TextUtils.isEmpty(resp.bankId)&& selectedCardInfo != null && !TextUtils.isEmpty(selectedCardInfo.bankId)) {
                bankId = selectedCardInfo.bankId;
                isCreditCard = TextUtils.equals(selectedCardInfo.cardType, "credit");
            } else {
                // Also reached when the response has no bankId and nothing usable was picked; the
                // rebuilt selection then has an empty id, so the discount is hidden and the
                // pay-gate request, with its showInputAllInfo, is skipped.
                bankId = resp.bankId;
                final SupportBanks supportBanks = new SupportBanks();
                supportBanks.cardType = resp.cardType;
                supportBanks.bankId = bankId;
                supportBanks.bankName = resp.bankName;
                selectedCardInfo = supportBanks;
                showCardInfo(true);
            }
            if (isIdentified()) {
                accountName = resp.accountName;
                sendAddCardSms();
            } else {
                goNextPage(isCreditCard, bankId, resp.accountName);
            }
        }
    }

    /**
     * Asks again whenever no non-empty number is cached, so a cached empty result is re-requested
     * on the next call.
     */
    public void getPrefillMobilePhone() {
        if (prefillMobilePhone == null || TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
            JSONObject jsonObject = new JsonBuilder().build();
            HttpClient.startRequest("get_prefill_mobile_phone.htm", jsonObject, false, host.getActivity(), new NetCallback<PrefillMobilePhone>() {
                @Override
                public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                    // 获取预留手机号失败则显示无已预留手机号，不重试
                    host.showPrefillMobilePhone("");
                }

                @Override
                public void success(FragmentActivity act, PrefillMobilePhone resp) {
                    // A response arriving after the view is hidden is dropped and not cached.
                    if (host == null || !host.isVisible()) {
                        return;
                    }
                    prefillMobilePhone = resp;
                    if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                        // 获取到银行预留手机号后的操作
                        host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                    } else {
                        // 获取预留手机号成功，但无内容，则显示无已预留手机号
                        host.showPrefillMobilePhone("");
                    }
                }
            }, false);
        }

    }

    /**
     * Base-class hook for tracking; it reports under the same nextButton callResult event that
     * nextClick uses.
     */
    @Override
    protected void trackData(Map<String, String> params) {
        appendBankInfo(params);
        host.trackData("normalBind", "nextButton", "callResult", params);
    }

    @Override
    protected String getMobilePhone() {
        return host.getMobilePhone();
    }

    @Override
    protected String getCardAccountName() {
        // Prefers BaseData.userName, then the account name from the card-info response, else null.
        return !TextUtils.isEmpty(BaseData.userName) ? BaseData.userName : !TextUtils.isEmpty(accountName) ? accountName : null;
    }

    @Override
    protected String getCVV2() {
        return host.getInputLayout().getContent(5);
    }

    @Override
    public boolean isIdentified() {
        return BaseData.identityInfo != null && BaseData.identityInfo.identified;
    }

    /**
     * Nothing happens if host is null; otherwise the current cardNum, phone, cached prefill phone
     * and pay-gate info go to the fragment.
     */
    protected void goNextPage(boolean isCredit, String bankId, String accountName) {
        if (host != null) {
            PayAddCard2Fragment fragment = PayAddCard2Fragment.newInstance(isCredit, bankId, cardNum, accountName, getMobilePhone(), prefillMobilePhone, bankPayGateInfo);
            host.addNextFragment2Activity(fragment);
        }
    }

    protected void showCardInfo() {
        showCardInfo(false);
    }

    /**
     * Each call restarts the bind-pay and discount lookup for the selected bank. Credit and debit
     * add the card kind to the label, e.g. bankName with cardType debit shows the name plus " 储蓄卡"
     * and sets isCreditCard false. Any other cardType shows the bank name alone and leaves
     * isCreditCard as it was. inputAllInfo only makes the pay-gate callback expand the full input
     * form.
     */
    protected void showCardInfo(final boolean inputAllInfo) {
        getSupportBindPay(selectedCardInfo == null ? null : selectedCardInfo.bankId);

        String showName;
        if (selectedCardInfo == null) {
            showName = null;
            isCreditCard = false;
            host.showCardInfo(showName);
        } else {
            if (TextUtils.equals(selectedCardInfo.cardType, "credit")) {
                showName = selectedCardInfo.bankName + " 信用卡";
                isCreditCard = true;
            } else if (TextUtils.equals(selectedCardInfo.cardType, "debit")) {
                showName = selectedCardInfo.bankName + " 储蓄卡";
                isCreditCard = false;
            } else {
                showName = selectedCardInfo.bankName;
            }
            host.showCardInfo(showName);
            getCvv2Info(selectedCardInfo.bankId, inputAllInfo);
        }

    }

    // 获取该银行的支付网关信息（协议等）
    private void getCvv2Info(final String bankId, final boolean inputAllInfo) {
        // No agreement update or input form rebuild happens without a bank id.
        if (TextUtils.isEmpty(bankId)) {
            return;
        }
        JSONObject jsonObject = new JsonBuilder().build();
        // 添加银行ID字段，获取对应银行的信息
        JSONObject payGateInfo = new JSONObject();

        LogicUtil.jsonPut(payGateInfo, "bankId", bankId);
        LogicUtil.jsonPut(jsonObject, "payGateInfo", payGateInfo);
        LogicUtil.jsonPut(jsonObject, "bizType", "order");

        HttpClient.startRequest("get_payGate_info_by_bank.htm", jsonObject, false, actv, new NetCallback<BankPayGateInfo>() {
            @Override
            public void success(FragmentActivity act, BankPayGateInfo resp) {
                // Input items are rebuilt from isCreditCard as it stands when the response
                // arrives, not when the request was sent.
                bankPayGateInfo = resp;
                host.updateAgreementAndButton(bankPayGateInfo);
                host.initBankInputItemView(isCreditCard);
                if (inputAllInfo) {
                    host.showInputAllInfo();
                }
            }
        }, false);
    }

    @Override
    public void changeCard() {
        if (actv instanceof FragmentLayoutActivity) {
            ChooseCardBankFragment chooseCardBankFragment = ChooseCardBankFragment.getInstance_SeclectMode(BaseData.supportBanksJsonEnCodes);
            ((FragmentLayoutActivity) actv).setContentFragment(chooseCardBankFragment);
        }
        // 切换银行卡点击 logEvent
        final Map<String, String> trackParams = new HashMap<>();
        appendBankInfo(trackParams);
        host.trackData("normalBind", "cardType", "click", trackParams);
    }

    /**
     * Writes empty strings when nothing is selected; cardType comes from isCreditCard, so any
     * non-credit state is reported as debit.
     */
    private void appendBankInfo(Map<String, String> params) {
        if (params == null) {
            return;
        }
        params.put("bankId", selectedCardInfo != null ? selectedCardInfo.bankId : "");
        params.put("cardType", isCreditCard ? "credit" : "debit");
        params.put("bankName", selectedCardInfo != null ? selectedCardInfo.bankName : "");
    }

    /**
     * An empty bankId resets support and discount at once; otherwise the discount is fetched only
     * after the server confirms bind-pay support for that bank.
     */
    private void getSupportBindPay(final String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            isSupportPay = false;
            discountLogic = null;
            host.showDiscount(null);
        } else {
            requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
                @Override
                public void success(FragmentActivity act, IsSupportBindPay isSupportBindPay) {
                    if (isSupportBindPay.isSupport) {
                        isSupportPay = true;
                        getDeductionByBank(bankId);
                    } else {
                        isSupportPay = false;
                        discountLogic = null;
                        host.showDiscount(null);
                    }
                }
            }, false);
        }
    }

    private void getDeductionByBank(String bankId) {
        if (TextUtils.isEmpty(bankId)) {
            return;
        }
        requestDeductionByBank(bankId, new NetCallback<GetDeductionByBankMsg>() {
            @Override
            public void success(FragmentActivity act, GetDeductionByBankMsg resp) {
                // The discount shows only when couponDeductionAmount is non-empty; otherwise
                // discountLogic is cleared and the discount hidden.
                if (resp != null && !TextUtils.isEmpty(resp.couponDeductionAmount)) {
                    host.showDiscount(resp);
                } else {
                    discountLogic = null;
                    host.showDiscount(null);
                }
            }
        }, false);
    }

    /**
     * True only for exactly one matching bank; zero or several matches count as unknown.
     */
    private boolean hasCardType(QueryCardTypeInfo info) {
        return info != null && info.supportBanks != null && info.supportBanks.size() == 1;
    }

}
