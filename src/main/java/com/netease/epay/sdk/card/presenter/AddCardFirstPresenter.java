/*
 * Drives the first step of adding a bank card: finding out the card's bank and type, then moving
 * on. The bank choice is held in selectedCardInfo. It is set by a prefix lookup as the number is
 * typed (queryCardBin), by a broadcast from the bank chooser opened in changeCard, by preselection
 * of a limited bank, or by the full query in nextClick. showCardInfo shows the choice, sets
 * isCreditCard and asks for pay gate info, which is kept for the next page. nextClick either sends
 * a signing SMS for identified users or opens the second page. The bank list is cached in
 * BaseData.supportBanksJsonEnCodes and fetched by initView when empty. The receiver registered in
 * the constructor stays registered until destory is called.
 */
package com.netease.epay.sdk.card.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.AddCardNumber;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.model.QueryCardTypeInfo;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base_card.biz.AddCardOpenLogic;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.model.QueryBankInfo;
import com.netease.epay.sdk.base_card.presenter.IAddCardPresenter;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.base_card.ui.ChooseCardBankFragment;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCard2Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCardFirstPresenter extends BaseAddCardPresenter<IAddCardView> implements IAddCardPresenter {

    /**
     * The bank currently shown; null means the bank is unknown, and showCardInfo then clears
     * isCreditCard.
     */
    protected SupportBanks selectedCardInfo;

    /**
     * Last pay gate response for the selected bank; passed to the next page by goNextPage and
     * still null if that request has not returned.
     */
    private BankPayGateInfo bankPayGateInfo;
    /**
     * Config type taken from the activity when it supplies a config, otherwise 0; compared with 7,
     * 12 and 13 below.
     */
    private int type;

    public AddCardFirstPresenter(IAddCardView v) {
        super();
        host = v;
        // The cast requires the host's activity to be an SdkActivity.
        actv = (SdkActivity) host.getActivity();
        if (actv instanceof ICardConfigMade) {
            if (((ICardConfigMade) actv).getConfig() != null)
                type = ((ICardConfigMade) actv).getConfig().type;
        }
        // Listens for bank picks made in the chooser fragment; destory must be called to
        // unregister it.
        LocalBroadcastManager.getInstance(actv).registerReceiver(bankChangedReceiver,
                new IntentFilter("com.netease.epaysdk.addcard.change.bank"));
    }

    /**
     * Adds the bank fields shared by every tracking call; with no selection, bankId and bankName
     * are empty strings, and cardType follows isCreditCard.
     */
    private void appendBankInfo(Map<String, String> attrs) {
        if (attrs == null) return;
        attrs.put("bankId", (selectedCardInfo != null ? selectedCardInfo.bankId : ""));
        attrs.put("cardType", (isCreditCard ? "credit" : "debit"));
        attrs.put("bankName", (selectedCardInfo != null ? selectedCardInfo.bankName : ""));
    }

    /**
     * Handles the full card query; an unsupported card only shows a toast and stops.
     */
    private void dealCardNumResponse(AddCardNumber data) {
        if ("NOTSUPPORT".equals(data.status)) {
            ToastUtil.show(actv, "暂不支持该银行卡,请更换重试");
            return;
        }

        bankId = data.bankId;
        // The card counts as credit only when the server gave a bank id and the type "credit".
        isCreditCard = !TextUtils.isEmpty(bankId) && TextUtils.equals(data.cardType, "credit");
        // If the server gave no bank id but an earlier selection has one, that selection is kept;
        // otherwise the server's data replaces it and is shown with the full input form once pay
        // gate info arrives.
        if (TextUtils.isEmpty(bankId) && this.selectedCardInfo != null && !TextUtils.isEmpty(this.selectedCardInfo.bankId)) {
            bankId = this.selectedCardInfo.bankId;
            isCreditCard = TextUtils.equals(this.selectedCardInfo.cardType, "credit");
        } else {
            this.selectedCardInfo = new SupportBanks();
            this.selectedCardInfo.cardType = data.cardType;
            this.selectedCardInfo.bankId = bankId;
            this.selectedCardInfo.bankName = data.bankName;
            showCardInfo(true);
        }

        // Identified users go straight to the signing SMS with the returned account name; the rest
        // get the second page.
        if (isIdentified()) {
            accountName=data.accountName;
            sendAddCardSms("send_sign_authcode.htm");
        } else {
            goNextPage(isCreditCard, bankId, data.accountName);
        }
    }

    /**
     * Does nothing for an empty bank id. On success it updates the agreement and button, lays out
     * credit or debit input items, and optionally shows every input.
     */
    private void getCvv2Info(String bankId, final boolean isInputAllInfo) {
        if (TextUtils.isEmpty(bankId)) return;

        JSONObject param = AddOrVerifyCardController.getJsonForCard().build();
        JSONObject payGateInfo = new JSONObject();
        LogicUtil.jsonPut(payGateInfo, "bankId", bankId);
        LogicUtil.jsonPut(param, "payGateInfo", payGateInfo);
        HttpClient.startRequest("get_payGate_info_by_bank.htm", param, false,
                actv, new NetCallback<BankPayGateInfo>() {
                    @Override
                    public void success(FragmentActivity a, BankPayGateInfo data) {
                        bankPayGateInfo = data;
                        host.updateAgreementAndButton(data);
                        // Reads isCreditCard at callback time; showCardInfo sets it before
                        // starting this request.
                        host.initBankInputItemView(isCreditCard);
                        if (isInputAllInfo)
                            host.showInputAllInfo();
                    }

                }, false);
    }

    /**
     * Only exactly one matching bank counts as found; zero or several leave the bank unknown.
     */
    private boolean hasCardType(QueryCardTypeInfo data) {
        if (data == null || data.supportBanks == null || data.supportBanks.size() != 1) {
            return false;
        }
        return true;
    }

    private boolean isPwdForget() {
        return type == 7;
    }

    /*
     * Preselects the limited bank when it matches the first supported bank.
     * */
    private void showCardTypeIfLimit() {
        ArrayList<SupportBanks> banks = (ArrayList) LogicUtil.json2Array(BaseData.supportBanksJsonEnCodes, SupportBanks.class);
        // Runs only for type 12 with a non-empty cached list, and preselects only when the limit
        // bank id equals the first cached bank's id; a limit bank "B" that is second in the list
        // after "A" is not preselected.
        if (type == 12 && !banks.isEmpty()) {
            String bankId = AddOrVerifyCardController.getLimitBankId();
            SupportBanks storedBank = banks.get(0);
            if (!TextUtils.isEmpty(bankId) && TextUtils.equals(storedBank.bankId, bankId)) {
                selectedCardInfo = new SupportBanks();
                selectedCardInfo.bankId = bankId;
                selectedCardInfo.bankName = storedBank.bankName;
                selectedCardInfo.cardType = storedBank.cardType;
                showCardInfo();
                if (isIdentified()) {
                    getPrefillMobilePhone();
                }
            }
        }
    }


    BroadcastReceiver bankChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the card type row is hidden, broadcasts are ignored and the selection stays as
            // it was.
            if (!host.isInputCardTypeVisible()) return;
            if ("com.netease.epaysdk.addcard.change.bank".equals(intent.getAction())) {
                SupportBanks bankInfo = new SupportBanks();
                bankInfo.cardType = intent.getStringExtra("addcard_card_type");
                bankInfo.bankId = intent.getStringExtra("addcard_bank_id");
                bankInfo.bankName = intent.getStringExtra("addcard_bank_name");
                // Replacing the selection and calling showCardInfo also starts a new pay gate
                // request for the picked bank.
                AddCardFirstPresenter.this.selectedCardInfo = bankInfo;
                AddCardFirstPresenter.this.showCardInfo();
                Map<String, String> attrs = new HashMap<>();
                appendBankInfo(attrs);
                host.trackData("normalBind", "cardTypeConfirm", "click", attrs);
            }
        }
    };


    protected void afterInitView() {
        showCardTypeIfLimit();
    }

    @Override
    public void changeCard() {
        // The chooser needs the cached bank list; without it a toast is shown and code EP0402 is
        // reported.
        if (!TextUtils.isEmpty(BaseData.supportBanksJsonEnCodes)) {
            // Only a FragmentLayoutActivity can host the chooser; in any other activity, only the
            // click is tracked.
            if (actv instanceof FragmentLayoutActivity) {
                ChooseCardBankFragment f = ChooseCardBankFragment.getInstance_SeclectMode(BaseData.supportBanksJsonEnCodes);
                ((FragmentLayoutActivity) actv).setContentFragment(f);
            }
            Map<String, String> attrs = new HashMap<>();
            appendBankInfo(attrs);
            host.trackData("normalBind", "cardType", "click", attrs);

        } else {
            ToastUtil.show(actv, "服务异常，请关闭重试");
            ExceptionUtil.uploadSentry("EP0402");
        }
    }

    @Override
    public void destory() {
        if (actv != null)
            LocalBroadcastManager.getInstance(actv).unregisterReceiver(bankChangedReceiver);
    }

    @Override
    protected String getCVV2() {
        // Reads the input at index 5 of the host's input layout.
        return host.getInputLayout().getContent(5);
    }

    @Override
    protected String getCardAccountName() {
        // Prefers the cached user name, then the account name from the card query, else null.
        if (!TextUtils.isEmpty(BaseData.userName)) {
            return BaseData.userName;
        } else if (!TextUtils.isEmpty(this.accountName)) {
            return this.accountName;
        }
        return null;
    }

    @Override
    protected String getCertNo() {
        return null;
    }

    @Override
    protected String getMobilePhone() {
        return host.getMobilePhone();
    }

    /**
     * Skipped when type is 7, and when a non-empty prefilled phone is already cached, so repeated
     * lookups send one request. A failure shows an empty phone.
     */
    public void getPrefillMobilePhone() {
        if (isPwdForget())
            return;
        if (prefillMobilePhone == null || TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
            JSONObject param = AddOrVerifyCardController.getJsonForCard().build();
            HttpClient.startRequest("get_prefill_mobile_phone.htm", param, false, host.getActivity(),
                    new NetCallback<PrefillMobilePhone>() {

                        @Override
                        public void onUnhandledFail(FragmentActivity a, NewBaseResponse response) {
                            host.showPrefillMobilePhone("");
                        }

                        @Override
                        public void success(FragmentActivity a, PrefillMobilePhone data) {
                            if (host != null) {
                                prefillMobilePhone = data;
                                if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone))
                                    host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                                else
                                    host.showPrefillMobilePhone("");
                            }
                        }


                    }, false);
        }
    }

    /**
     * The second page receives the number from the last nextClick, the phone typed now, the cached
     * prefill and the pay gate info.
     */
    protected void goNextPage(boolean isCreditCard, String bankId, String accountName) {
        if (host != null) {
            AddCard2Fragment f = OnlyAddCard2Fragment.newInstance(isCreditCard, bankId, cardNum, accountName,
                    getMobilePhone(), prefillMobilePhone, bankPayGateInfo);
            host.addNextFragment2Activity(f);
        }
    }

    /**
     * With the bank list cached, preselection runs at once; otherwise queryBanks fetches it and
     * runs preselection on success.
     */
    public void initView(boolean isAnim) {
        if (!TextUtils.isEmpty(BaseData.supportBanksJsonEnCodes)) {
            afterInitView();
        } else {
            queryBanks();
        }
    }

    /**
     * True for type 12's sibling value 13, for scenes without identity, else taken from cached
     * identity info, where null counts as not identified.
     */
    @Override
    public boolean isIdentified() {
        if (13 == type) {
            return true;
        }
        if (AddOrVerifyCardController.isNotIdentityScene()) {
            return true;
        }
        return BaseData.identityInfo != null && BaseData.identityInfo.identified;
    }

    /**
     * The number is AES-encoded with DigestUtil; "encrypted" is true only when the result differs
     * from the input, so an unchanged value is sent marked as plain. A null number sends only the
     * base parameters.
     */
    protected JSONObject makeQueryCardInfoRequest(String cardNum) {
        JSONObject param = AddOrVerifyCardController.getJsonObjForCard();
        if (cardNum != null) {
            String cipher = DigestUtil.aesEncode(cardNum, ControllerRouter.getTopBus());
            LogicUtil.jsonPut(param, "encrypted", !cardNum.equals(cipher));
            LogicUtil.jsonPut(param, "cardNo", cipher);
        }
        return param;
    }

    @Override
    public void nextClick(final String cardNum) {
        // Kept for goNextPage and the base class; cardNum must be non-null because its length is
        // tracked.
        this.cardNum = cardNum;
        JSONObject param = makeQueryCardInfoRequest(cardNum);
        final Map<String, String> attrs = new HashMap<>();
        attrs.put("cardNum", String.valueOf(cardNum.length()));
        // Tracks the length and at most the first 10 digits; a 19-digit number records "19" and
        // its first 10 digits.
        attrs.put("cardPrefix", cardNum.length() > 10 ? cardNum.substring(0, 10) : cardNum);
        appendBankInfo(attrs);
        host.trackData("normalBind", "nextButton", "click", attrs);


        HttpClient.startRequest("query_card_info.htm", param,
                false, actv, new NetCallback<AddCardNumber>() {

                    @Override
                    public void onResponseArrived() {
                        // Re-enables the button as soon as any response arrives, success or
                        // failure.
                        host.setButtonEnable(true);
                    }

                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse newBaseResponse) {
                        // Failure details are added to the same map used for the click event,
                        // along with the base class's clientRequestId.
                        attrs.put("result", "FAILED");
                        attrs.put("errorSource", "after");
                        attrs.put("errorCode", newBaseResponse.retcode);
                        attrs.put("errorMsg", newBaseResponse.retdesc);
                        attrs.put("frid", clientRequestId);
                        appendBankInfo(attrs);
                        host.trackData("normalBind", "nextButton", "callResult", attrs);
                        return super.parseFailureBySelf(newBaseResponse);
                    }

                    @Override
                    public void success(FragmentActivity activity, AddCardNumber data) {
                        dealCardNumResponse(data);
                    }
                });
    }

    protected void queryBanks() {
        JSONObject param = AddOrVerifyCardController.getJsonForCard().build();
        // Only when that bank app is missing does the request carry bankAppInstallFlag, as the
        // JSON string {"cmbAppInstallFlag":false}.
        if (!AddCardOpenLogic.isCMBAppInstalled(actv)) {
            JSONObject cmbInfo = new JSONObject();
            LogicUtil.jsonPut(cmbInfo, "cmbAppInstallFlag", Boolean.FALSE);
            LogicUtil.jsonPut(param, "bankAppInstallFlag", cmbInfo.toString());
        }
        HttpClient.startRequest("query_all_sign_bank_list.htm", param, false,
                actv, new NetCallback<QueryBankInfo>() {

                    @Override
                    public void success(FragmentActivity activity, final QueryBankInfo info) {
                        if (info != null) {
                            // Caches the list as a string for changeCard and preselection, then
                            // runs preselection.
                            BaseData.supportBanksJsonEnCodes = info.toString();
                            afterInitView();
                        }
                    }
                }, true);
    }

    @Override
    public void queryCardBin(String cardNum) {
        this.cardNum = cardNum;
        JSONObject param = makeQueryCardInfoRequest(cardNum);
        HttpClient.startRequest("query_card_info_by_prefix.htm", param,
                false, actv, new NetCallback<QueryCardTypeInfo>() {

                    @Override
                    public void onUnhandledFail(FragmentActivity a, NewBaseResponse response) {
                        super.onUnhandledFail(a, response);
                        showCardInfo();
                        if (isIdentified())
                            getPrefillMobilePhone();
                    }

                    @Override
                    public void success(FragmentActivity activity, QueryCardTypeInfo data) {
                        if (hasCardType(data)) {
                            AddCardFirstPresenter.this.selectedCardInfo = data.supportBanks.get(0);
                        } else {
                            AddCardFirstPresenter.this.selectedCardInfo = null;
                        }
                        showCardInfo();
                        if (isIdentified())
                            getPrefillMobilePhone();
                    }

                }, false);
    }

    protected void showCardInfo() {
        showCardInfo(false);
    }

    @Override
    protected void trackData(Map<String, String> attrs) {
        appendBankInfo(attrs);
        host.trackData("normalBind", "nextButton", "callResult", attrs);
    }

    @Override
    public void updateCreditExpire(String creditExpire) {
        // Stored for later steps; nothing is shown or sent here.
        this.creditExpire = creditExpire;
    }

    /**
     * Null clears the credit flag and shows no bank. Otherwise the label takes a credit or debit
     * suffix; any other type shows only the bank name and leaves isCreditCard unchanged. Pay gate
     * info is then requested.
     */
    protected void showCardInfo(boolean isInputAllInfo) {
        if (selectedCardInfo == null) {
            isCreditCard = false;
            host.showCardInfo(null);
        } else {
            String text = "";
            if (TextUtils.equals(selectedCardInfo.cardType, "credit")) {
                text = selectedCardInfo.bankName + " 信用卡";
                isCreditCard = true;
            } else if (TextUtils.equals(selectedCardInfo.cardType, "debit")) {
                text = selectedCardInfo.bankName + " 储蓄卡";
                isCreditCard = false;
            } else {
                text = selectedCardInfo.bankName;
            }
            host.showCardInfo(text);
            getCvv2Info(selectedCardInfo.bankId, isInputAllInfo);
        }
    }

    @Override
    public void showDiscount(TextView tvDiscountTip, GetDeductionByBankMsg deductionMsg) {

    }

}
