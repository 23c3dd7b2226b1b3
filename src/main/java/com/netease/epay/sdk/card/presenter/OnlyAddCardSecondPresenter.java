/*
 * Handles the second add-card step, where card data entered on the first step arrives as fragment
 * arguments. The constructor copies those arguments into inherited presenter fields. The
 * overridden getters then answer the base class's questions by preferring the argument values over
 * what the user typed. doneClick starts the signing SMS request through the inherited sender.
 * getPrefillMobilePhone separately fetches a suggested phone number and shows it on the host.
 */
package com.netease.epay.sdk.card.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BankPayGateInfo;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.card.AddOrVerifyCardController;

import org.json.JSONObject;

import java.util.Map;

public class OnlyAddCardSecondPresenter extends BaseAddCardPresenter<IAddCardView> implements
        AddCard2Fragment.IAddCardSecondPresenter {
    private BankPayGateInfo bankPayGateInfo;
    private String mobilePhone;

    /**
     * The host must already be attached to an activity, because its activity is cast to
     * SdkActivity here. When the arguments bundle is null, every card field keeps its default, so
     * isCreditCard stays false and the string fields stay null.
     */
    public OnlyAddCardSecondPresenter(IAddCardView host) {
        this.host = host;
        this.actv = (SdkActivity) host.getActivity();
        Bundle args = host.getArguments();
        if (args != null) {
            isCreditCard = args.getBoolean("addcard_is_credit", false);
            cardNum = args.getString("addcard_card_number");
            bankId = args.getString("addcard_bank_id");
            accountName = args.getString("addcard_account_name");
            mobilePhone = args.getString("addcard_mobile_phone");
            prefillMobilePhone = (PrefillMobilePhone) args.getSerializable("addcard_prefill_mobile_phone");
            bankPayGateInfo = (BankPayGateInfo) args.getSerializable("addcard_bank_pay_gate_info");
            quickPayId = args.getString("addcard_quickPayId");
        }
    }

    /**
     * The request body comes from the shared card JSON builder on the controller, so it carries
     * the same base parameters as other card requests.
     */
    public void getPrefillMobilePhone() {
        JSONObject jsonObject = AddOrVerifyCardController.getJsonForCard().build();
        HttpClient.startRequest("get_prefill_mobile_phone.htm",
                jsonObject, false,
                host.getActivity(),
                new NetCallback<PrefillMobilePhone>() {
                    @Override
                    public void success(FragmentActivity activity, PrefillMobilePhone response) {
                        // A response that arrives after the fragment is gone or hidden is dropped
                        // entirely, so prefillMobilePhone is not overwritten either.
                        if (host == null || !host.isVisible()) {
                            return;
                        }
                        prefillMobilePhone = response;
                        // The response is stored even when its phone is empty, but the host shows
                        // a number only when one is present.
                        if (!TextUtils.isEmpty(prefillMobilePhone.mobilePhone)) {
                            host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                        }
                    }
                });
    }

    @Override
    public void initView() {
        host.initBankInputItemView(isCreditCard);
    }

    @Override
    public void doneClick() {
        // Delegates to the inherited SMS-sending routine and passes the endpoint used for signing
        // auth codes.
        sendAddCardSms("send_sign_authcode.htm");
    }

    @Override
    public BankPayGateInfo getBankPayGateInfo() {
        return bankPayGateInfo;
    }

    @Override
    protected String getCardAccountName() {
        // The name is resolved in a fixed order: the global user name, then the account name from
        // the arguments, and only then input slot 4. For example, with an empty global name and an
        // argument name present, the typed field is never read.
        if (!TextUtils.isEmpty(BaseData.userName)) {
            return BaseData.userName;
        } else if (!TextUtils.isEmpty(accountName)) {
            return accountName;
        } else {
            return host.getInputLayout().getContent(4);
        }
    }

    @Override
    protected String getCertNo() {
        return host.getInputLayout().getContent(2);
    }

    @Override
    public String getInputMobilePhone() {
        // Returns the raw argument value, which may be null. getMobilePhone below is the variant
        // that falls back to the host.
        return mobilePhone;
    }

    @Override
    protected String getMobilePhone() {
        // A phone number passed from the first step wins over anything typed on this page.
        if (!TextUtils.isEmpty(mobilePhone)) {
            return mobilePhone;
        }
        return host.getMobilePhone();
    }

    @Override
    public boolean isCreditCard() {
        return isCreditCard;
    }

    @Override
    protected String getCVV2() {
        return host.getInputLayout().getContent(5);
    }

    @Override
    protected void trackData(Map<String, String> extra) {
        host.trackData("cardInfoInput", "nextButton", "callResult", extra);
    }

    @Override
    public void updateCreditExpire(String creditExpire) {
        // Only the inherited field is updated. The view is not refreshed.
        this.creditExpire = creditExpire;
    }
}
