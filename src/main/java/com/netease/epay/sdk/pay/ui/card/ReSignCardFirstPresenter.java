/*
 * First-step presenter for re-signing an existing card. The card is taken from
 * PayData.nowPayChooser when the presenter is created. After the view is built, the card's tail
 * and bank are shown. When the user is identified, the phone is prefilled, either from the card or
 * from the server. Entered card numbers must end with the stored tail. For a complete card, the
 * card-bin lookup is skipped and the card-info request carries the card's quick-pay id.
 */
package com.netease.epay.sdk.pay.ui.card;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.AddCard1Fragment;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.R;

import org.json.JSONObject;

public class ReSignCardFirstPresenter extends AddCardFirstPresenter {

    /**
     * Stays null when the current chooser is not a Card, and every re-sign override then behaves
     * like the base presenter.
     */
    private Card reSignCard;

    /**
     * Kept with the concrete fragment type, so setReSignCard, showPrefillMobilePhone and
     * setButtonEnable can be called.
     */
    private AddCard1Fragment host;

    public ReSignCardFirstPresenter(AddCard1Fragment host) {
        super(host);
        this.host = host;
        if (PayData.nowPayChooser instanceof Card) {
            reSignCard = (Card) PayData.nowPayChooser;
        }
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        if (reSignCard != null) {
            host.setReSignCard(reSignCard.cardNoTail, reSignCard.cardComplete());

            // Identity info is fetched only when it is not cached. Both the success and the
            // failure callback end in showCardTypeIfReSign, so the card type appears either way.
            if (BaseData.identityInfo != null) {
                showCardTypeIfReSign();
            } else {
                JSONObject dataJo = new JsonBuilder().addBizType().build();
                HttpClient.startRequest("get_identity_info.htm", dataJo, false, actv, new NetCallback<IdentityData>() {
                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse baseResponse) {
                        showCardTypeIfReSign();
                    }

                    @Override
                    public void success(FragmentActivity activity, IdentityData identityData) {
                        if (identityData != null && identityData.identityInfo != null) {
                            // Caches the identity info globally only when the response actually
                            // contains it.
                            BaseData.identityInfo = identityData.identityInfo;
                        }
                        showCardTypeIfReSign();
                    }
                });
            }
        }
    }

    private void showCardTypeIfReSign() {
        if (reSignCard != null && host != null) {
            // Builds the selected-bank info from the stored card, so the card type shows without a
            // card-bin query.
            selectedCardInfo = new SupportBanks();
            selectedCardInfo.bankId = reSignCard.bankId;
            selectedCardInfo.bankName = reSignCard.bankName;
            selectedCardInfo.cardType = reSignCard.cardType;
            showCardInfo();
            // An existing prefill object is filled from the card's phone and quick-pay id. Without
            // one, an identified user gets the server lookup instead.
            if (isIdentified() && prefillMobilePhone != null && reSignCard != null) {
                prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
                prefillMobilePhone.phoneType = "QuickPay";
                prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
                host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
            } else if (isIdentified()) {
                getPrefillMobilePhone();
            }
        }
    }

    @Override
    public void nextClick(String inputCard) {
        String reSignCardTail = reSignCard != null ? reSignCard.cardNoTail : null;
        // Example: with stored tail "1234", an input ending in "5678" is rejected with a warning,
        // and the button is re-enabled so the user can retry.
        if (reSignCardTail != null && !inputCard.endsWith(reSignCardTail)) {
            // The warning dialog is shown only while the fragment manager exists and is not
            // destroyed. The input is rejected either way.
            if (host != null && host.getFragmentManager() != null && !host.getFragmentManager().isDestroyed()) {
                OnlyMessageFragment.getInstance(host.getString(R.string.epaysdk_resign_card_error_warming, reSignCardTail)).show(host.getFragmentManager(), "OnlyMessageFragment");
                host.setButtonEnable(true);
            }
            return;
        }
        super.nextClick(inputCard);
    }

    @Override
    public void queryCardBin(String cardNum) {
        // A complete stored card already fixes the bank and type, so no bin lookup runs.
        if (reSignCard != null && reSignCard.cardComplete()) {
            return;
        }
        super.queryCardBin(cardNum);
    }

    @Override
    protected JSONObject makeQueryCardInfoRequest(String cardNum) {
        JSONObject dataJo = super.makeQueryCardInfoRequest(cardNum);

        if (reSignCard != null && reSignCard.cardComplete()) {
            // Complete cards also send their quick-pay id as prefillQuickPayId, on top of the base
            // request fields.
            LogicUtil.jsonPut(dataJo, "prefillQuickPayId", reSignCard.getBankQuickPayId());
        }
        return dataJo;
    }
}
