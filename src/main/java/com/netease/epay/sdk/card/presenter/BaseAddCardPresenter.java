/*
 * Base of the add-card presenters. Subclasses supply the phone, certificate, CVV2 and name from
 * their pages, and sendAddCardSms builds the code request from those plus the fields set on the
 * presenter. On success it records the outcome through trackData and opens OnlyAddCard3Fragment
 * with everything the code step will send back. The controller routed under "card" decides whether
 * that step resets the password or adds the card.
 */
package com.netease.epay.sdk.card.presenter;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.PrefillMobilePhone;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.base_card.ui.AddCard3Fragment;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.model.SendSignAuthCode;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the add-card steps share: the page they drive, the card holder's inputs they read from it,
 * the signing code sent for the card (then the code page), and the discount line of a card's bank.
 */
public abstract class BaseAddCardPresenter<V extends IAddCardView> {
    /**
     * The page being driven: its button is re-enabled after each request and it is given the next
     * fragment.
     */
    protected V host;
    protected SdkActivity actv;
    /**
     * Picks credit or debit in the request, and whether CVV2 and the expiry date are sent.
     */
    protected boolean isCreditCard;
    protected String cardNum;
    protected String bankId;
    protected String accountName;
    protected String creditExpire;
    /**
     * A phone filled in ahead of time; when the typed phone still equals it, its type and card id
     * go along with the request.
     */
    protected PrefillMobilePhone prefillMobilePhone;
    /** The bound card being checked (a password reset), sent instead of a number. */
    protected String quickPayId;

    protected abstract String getCertNo();

    protected abstract String getMobilePhone();

    protected abstract String getCVV2();

    protected abstract String getCardAccountName();

    /**
     * Receives the result, errorCode and errorMsg attributes of the code request.
     */
    protected abstract void trackData(Map<String, String> params);

    /**
     * Sends the signing code of the card to the phone given for it; once sent, the code page
     * follows (the reset-password step when the flow resets the password, else adding the card).
     */
    protected void sendAddCardSms(String url) {
        final String phone = getMobilePhone();
        final String certNo = getCertNo();
        final String name = getCardAccountName();
        final String cvv2 = getCVV2();
        JSONObject param = AddOrVerifyCardController.getJsonObjForCard();
        // The number is encoded with the top data bus. "encrypted" is true only when the output
        // differs from the plain number, so an encoder that hands the input back unchanged is
        // reported as unencrypted.
        if (cardNum != null) {
            String cipher = DigestUtil.aesEncode(cardNum, ControllerRouter.getTopBus());
            LogicUtil.jsonPut(param, "encrypted", !cardNum.equals(cipher));
            LogicUtil.jsonPut(param, "cardNo", cipher);
        }
        // A bound card in a password reset is named by its id; when both a number and an id are
        // set, both are sent.
        if (!TextUtils.isEmpty(quickPayId)) {
            LogicUtil.jsonPut(param, "quickPayId", quickPayId);
        }
        LogicUtil.jsonPut(param, "bankId", bankId);
        LogicUtil.jsonPut(param, "cardType", isCreditCard ? "credit" : "debit");
        LogicUtil.jsonPut(param, "mobilePhone", phone);
        // An empty certificate number or name is left out instead of being sent blank.
        if (!TextUtils.isEmpty(certNo)) {
            LogicUtil.jsonPut(param, "certNo", certNo);
        }
        if (!TextUtils.isEmpty(name)) {
            LogicUtil.jsonPut(param, "accountName", name);
        }
        // Debit cards never send CVV2 or a validity date.
        if (isCreditCard) {
            LogicUtil.jsonPut(param, "cvv2", cvv2);
            LogicUtil.jsonPut(param, "validDate", creditExpire);
        }
        // A masked prefilled phone left as it was is sent as its card's id; the server knows the
        // number.
        final boolean usePrefill = prefillMobilePhone != null && !TextUtils.isEmpty(prefillMobilePhone.mobilePhone)
                && TextUtils.equals(prefillMobilePhone.mobilePhone, phone);
        // For example, a masked prefilled number that the user did not edit equals the phone read
        // from the page, so phoneType and prefillQuickPayId are added; any edit breaks the match
        // and they are left out.
        if (usePrefill) {
            LogicUtil.jsonPut(param, "phoneType", prefillMobilePhone.phoneType);
            LogicUtil.jsonPut(param, "prefillQuickPayId", prefillMobilePhone.quickPayId);
        }
        // A fresh attribute map for each request, filled by whichever callback runs, so separate
        // requests never share entries.
        final Map<String, String> attrs = new HashMap<>();
        HttpClient.startRequest(url, param, false, actv, new NetCallback<SendSignAuthCode>() {
            @Override
            public void onResponseArrived() {
                // The button comes back whatever the outcome, so the user can try again.
                host.setButtonEnable(true);
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                attrs.put("result", "FAILED");
                attrs.put("errorCode", response.retcode);
                attrs.put("errorMsg", response.retdesc);
                trackData(attrs);
                // The failure is only recorded here; the parent's handling still decides what the
                // user sees.
                return super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity activity, SendSignAuthCode data) {
                attrs.put("result", "SUCCESS");
                trackData(attrs);
                AddOrVerifyCardController controller = ControllerRouter.getController("card");
                // Card controller types 6 and 7 run the code step as a password reset with a held
                // card. Any other type, or no card controller at all, runs it as adding a card.
                int mode = controller != null && (controller.type == 6 || controller.type == 7)
                        ? AddCard3Fragment.BIZ_MODE_FORGET_PWD_HAS_CARD : AddCard3Fragment.BIZ_MODE_ADDCARD;
                // The password-set flag is the inverse of BaseData.hasShortPwd, and the prefill
                // values are passed only when this request used them.
                host.addNextFragment2Activity(OnlyAddCard3Fragment.newInstance(mode, bankId, cardNum, phone, certNo,
                        name, creditExpire, cvv2, data.quickPayId, data.attach, data.chargeId, !BaseData.hasShortPwd,
                        usePrefill ? prefillMobilePhone.phoneType : null, usePrefill ? prefillMobilePhone.quickPayId : null));
            }
        });
    }

    /** Shows what a card of the bank deducts (its amount), or nothing when it deducts nothing. */
    public void showDiscount(TextView tvDiscountTip, GetDeductionByBankMsg deductionMsg) {
        if (tvDiscountTip == null) {
            return;
        }
        // A null message or an empty amount clears the text, so an earlier bank's discount does
        // not stay on screen.
        if (deductionMsg == null || TextUtils.isEmpty(deductionMsg.couponDeductionAmount)) {
            tvDiscountTip.setText("");
        } else {
            // An amount of "5" shows as 立减5元; the amount string is shown as given, with no
            // formatting.
            tvDiscountTip.setText("立减" + deductionMsg.couponDeductionAmount + "元");
        }
    }
}
