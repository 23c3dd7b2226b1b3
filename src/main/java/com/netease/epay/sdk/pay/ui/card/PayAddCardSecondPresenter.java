/*
 * Presenter for the second add-card step, where certificate, name, CVV2 and phone are collected
 * before a bind-pay support request. Card details come from the fragment arguments written by the
 * previous step. Each getter prefers a known value over the host's input fields. doneClick drives
 * submission through the base class's requestSupportBindPay. getPrefillMobilePhone either reuses
 * the phone of the card being re-signed or fetches a suggested number from the server.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

import java.util.Map;

public class PayAddCardSecondPresenter extends BaseAddCardPresenter<PayAddCard2Fragment> {
    /**
     * Phone passed in from the previous step. When non-empty, it takes precedence over anything
     * typed here.
     */
    private String mobilePhone;
    private BankPayGateInfo bankPayGateInfo;

    /**
     * When the fragment has no arguments, every field keeps its default: not a credit card, null
     * strings, and no prefill or gate info.
     */
    public PayAddCardSecondPresenter(PayAddCard2Fragment host) {
        super();
        this.host = host;
        actv = (SdkActivity) host.getActivity();
        Bundle arguments = host.getArguments();
        if (arguments != null) {
            isCreditCard = arguments.getBoolean("addcard_is_credit", false);
            cardNum = arguments.getString("addcard_card_number");
            bankId = arguments.getString("addcard_bank_id");
            accountName = arguments.getString("addcard_account_name");
            mobilePhone = arguments.getString("addcard_mobile_phone");
            prefillMobilePhone = (PrefillMobilePhone) arguments.getSerializable("addcard_prefill_mobile_phone");
            bankPayGateInfo = (BankPayGateInfo) arguments.getSerializable("addcard_bank_pay_gate_info");
        }
    }

    @Override
    protected String getCardAccountName() {
        // 优先使用已实名的用户名，其次使用传入的持卡人姓名，最后取输入框中的值
        if (!TextUtils.isEmpty(BaseData.userName))
            return BaseData.userName;
        else if (!TextUtils.isEmpty(accountName)) {
            return accountName;
        } else {
            // Falls back to the host input item at index 4 only when neither the identified user
            // name nor the passed holder name is set.
            return host.getInputLayout().getContent(4);
        }
    }

    @Override
    protected String getCertNo() {
        return host.getInputLayout().getContent(2);
    }

    @Override
    protected String getMobilePhone() {
        String mbPhone = mobilePhone;
        if (!TextUtils.isEmpty(mbPhone)) {
            return mbPhone;
        }
        return host.getMobilePhone();
    }

    @Override
    protected String getCVV2() {
        return host.getInputLayout().getContent(5);
    }

    public void doneClick() {
        // Without a bank id there is nothing to request, so a Sentry event is uploaded and
        // submission stops silently.
        if (TextUtils.isEmpty(bankId)) {
            ExceptionUtil.uploadSentry("EP1934_P");
            return;
        }
        requestSupportBindPay(bankId);
    }

    public void updateCreditExpire(String creditExpire) {
        // Stores the expiry in the inherited field, for use when the base class builds its
        // request.
        this.creditExpire = creditExpire;
    }

    public String getInputMobilePhone() {
        return mobilePhone;
    }

    public BankPayGateInfo getBankPayGateInfo() {
        return bankPayGateInfo;
    }

    public void initView() {
        // Lets the host lay out its input items according to whether the card is a credit card.
        host.initBankInputItemView(isCreditCard);
    }

    public void getPrefillMobilePhone() {
        // Re-sign shortcut. It requires a CardPayActivity in re-sign mode, an existing prefill
        // object, and a Card as the current pay chooser. It fills that object from the card and
        // skips the network call.
        if (actv instanceof CardPayActivity &&
                ((CardPayActivity) actv).isResignCardPay() &&
                prefillMobilePhone != null &&
                PayData.nowPayChooser instanceof Card) {
            Card card = (Card) PayData.nowPayChooser;
            prefillMobilePhone.mobilePhone = card.getMobilePhone();
            prefillMobilePhone.phoneType = "QuickPay";
            prefillMobilePhone.quickPayId = card.getBankQuickPayId();
            host.showPrefillMobilePhone(card.getMobilePhone());
            return;
        }

        JSONObject datJo = new JsonBuilder().build();

        HttpClient.startRequest("get_prefill_mobile_phone.htm", datJo, false, actv, new NetCallback<PrefillMobilePhone>() {
            @Override
            public void success(FragmentActivity activity, PrefillMobilePhone prefillMobilePhone) {
                // The response is ignored if the host is gone or hidden. When applied, it replaces
                // the presenter's prefillMobilePhone, but only a non-empty number is shown.
                if (host != null && host.isVisible()) {
                    PayAddCardSecondPresenter.this.prefillMobilePhone = prefillMobilePhone;
                    if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                        host.showPrefillMobile(PayAddCardSecondPresenter.this.prefillMobilePhone.mobilePhone);
                    }
                }
            }
        }, false);

    }



    @Override
    protected void trackData(Map<String, String> data) {
        // Reports the next-button call result under the card-info-input event names.
        host.trackData("cardInfoInput", "nextButton", "callResult", data);
    }
}
