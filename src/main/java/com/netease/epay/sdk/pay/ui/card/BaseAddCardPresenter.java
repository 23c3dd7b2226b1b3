/*
 * Holds the card entered on the add-card pages and sends the requests about it. Subclasses supply
 * the phone, cert number, CVV2 and account name, and record tracking data. Once input is done,
 * requestSupportBindPay(bankId) asks is_support_bind_pay.htm and stores isSupportPay.
 * sendAddCardSms then calls send_sign_authcode.htm. On success it replaces the page with
 * PayAddCard3Fragment in pay-or-bind mode, carrying the ids from the answer and the request JSON
 * for later resends.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.base_pay.model.AddCardInfoPay;
import com.netease.epay.sdk.base_pay.model.IsSupportBindPay;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the add-card steps of the pay flow share: the page they drive, the card the user entered,
 * the bank's bind-and-pay support and discount, and the SMS that signs the card (then pays with it
 * when its bank supports paying as it is bound, else only binds it).
 */
public abstract class BaseAddCardPresenter<V> {
    /**
     * The page this presenter drives; the subclass sets its type.
     */
    protected V host;
    /**
     * Activity used for the requests and for swapping in the SMS step. The SMS step opens only
     * when this is a FragmentLayoutActivity.
     */
    protected SdkActivity actv;

    protected String cardNum;
    protected String bankId;
    protected boolean isCreditCard;
    protected String accountName;
    protected String creditExpire;
    protected PrefillMobilePhone prefillMobilePhone;
    /** Whether a new card of the bank may pay this order as it is bound. */
    protected boolean isSupportPay;
    /**
     * Discount choices, sent with the SMS request only when the card may pay as it is bound; may
     * be null.
     */
    protected DiscountLogic discountLogic;

    protected abstract String getCertNo();

    protected abstract String getMobilePhone();

    protected abstract String getCVV2();

    protected abstract String getCardAccountName();

    protected abstract void trackData(Map<String, String> params);

    /** Shows what a card of the bank deducts (its amount), or nothing when it deducts nothing. */
    public void showDiscount(TextView tvDiscountTip, GetDeductionByBankMsg deductionMsg) {
        if (tvDiscountTip == null) {
            return;
        }
        // A null message and an empty amount both clear the tip. An amount of "5" is shown inside
        // the fixed text as 立减5元.
        if (deductionMsg == null || TextUtils.isEmpty(deductionMsg.couponDeductionAmount)) {
            tvDiscountTip.setText("");
        } else {
            tvDiscountTip.setText("立减" + deductionMsg.couponDeductionAmount + "元");
        }
    }

    /** Asks whether a new card of the bank may pay this order as it is bound. */
    public void requestSupportBindPay(String bankId, NetCallback<IsSupportBindPay> callback) {
        // Shows the loading indicator by default.
        requestSupportBindPay(bankId, callback, true);
    }

    public void requestSupportBindPay(String bankId, NetCallback<IsSupportBindPay> callback, boolean showLoading) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "bankId", bankId);
        HttpClient.startRequest("is_support_bind_pay.htm", params, false, actv, callback, showLoading);
    }

    /** Asks what a card of the bank deducts from this order. */
    public void requestDeductionByBank(String bankId, NetCallback<GetDeductionByBankMsg> callback, boolean showLoading) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "bankId", bankId);
        HttpClient.startRequest("get_deduction_by_bank.htm", params, false, actv, callback, showLoading);
    }

    /** The last input step is done: learns whether the card pays as it is bound, then signs it. */
    protected void requestSupportBindPay(String bankId) {
        requestSupportBindPay(bankId, new NetCallback<IsSupportBindPay>() {
            @Override
            public void success(FragmentActivity activity, IsSupportBindPay resp) {
                // A null answer counts as not supported, so the card is then only bound.
                isSupportPay = resp != null && resp.isSupport;
                // The SMS is sent only after this answer, because both the mode and the discount
                // fields depend on isSupportPay.
                sendAddCardSms();
            }
        });
    }

    /**
     * Sends the SMS that signs the entered card, then opens the code step: paying with the card
     * (its bank supports it) or binding it only.
     */
    protected void sendAddCardSms() {
        // The mode is fixed here and captured by the callback, so a later change to isSupportPay
        // does not change which step opens.
        final int bizMode = isSupportPay ? AddCard3Fragment.BIZ_MODE_ADDCARD_PAY : AddCard3Fragment.BIZ_MODE_ADDCARD;
        final JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "bankId", bankId);
        LogicUtil.jsonPut(params, "cardType", isCreditCard ? "credit" : "debit");
        if (cardNum != null) {
            // The card number is AES-encoded with the top bus before it is sent; a null number is
            // left out.
            LogicUtil.jsonPut(params, "cardNo", DigestUtil.aesEncode(cardNum, ControllerRouter.getTopBus()));
        }
        LogicUtil.jsonPut(params, "mobilePhone", getMobilePhone());
        LogicUtil.jsonPut(params, "certNo", getCertNo());
        LogicUtil.jsonPut(params, "accountName", getCardAccountName());
        // The expiry date and CVV2 are sent only for credit cards.
        if (isCreditCard) {
            LogicUtil.jsonPut(params, "validDate", creditExpire);
            LogicUtil.jsonPut(params, "cvv2", getCVV2());
        }
        // A prefilled phone's quick pay id is sent only when it is non-empty.
        if (prefillMobilePhone != null && !TextUtils.isEmpty(prefillMobilePhone.quickPayId)) {
            LogicUtil.jsonPut(params, "prefillQuickPayId", prefillMobilePhone.quickPayId);
        }
        if (isSupportPay && discountLogic != null) {
            LogicUtil.jsonPut(params, "promotionId", discountLogic.promotionId());
            LogicUtil.jsonPut(params, "voucherId", discountLogic.voucherId());
            LogicUtil.jsonPut(params, "hongbaoIds", discountLogic.hongbaoIds());
        }
        HttpClient.startRequest("send_sign_authcode.htm", params, false, actv, new NetCallback<AddCardInfoPay>() {
            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                Map<String, String> attrs = new HashMap<>();
                attrs.put("result", "FAILED");
                attrs.put("errorCode", response.retcode);
                attrs.put("errorMsg", response.retdesc);
                trackData(attrs);
                return super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity activity, AddCardInfoPay resp) {
                Map<String, String> attrs = new HashMap<>();
                attrs.put("result", "SUCCESS");
                trackData(attrs);
                // params.toString() is passed on so that the SMS step can resend with the same
                // request.
                if (actv instanceof FragmentLayoutActivity) {
                    ((FragmentLayoutActivity) actv).setContentFragment(PayAddCard3Fragment.newInstance(bizMode, bankId,
                            getMobilePhone(), resp.quickPayId, resp.attach, resp.chargeId, resp.amount, params.toString(), null));
                }
            }
        });
    }
}
