/*
 * Runs the first add-card step for re-signing a card that the integrator passed in through the
 * card controller. After the view is set up, it shows the card's tail and makes sure identity info
 * is loaded, fetching it if it is not cached. It then fills in the bank selection and, for
 * identified users, the prefilled phone. A complete card skips the card-bin lookup and adds its
 * quick-pay id to card queries. On next, the typed number must end with the expected tail.
 */
package com.netease.epay.sdk.card.presenter;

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
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class ReSignCardFirstPresenter extends AddCardFirstPresenter {
    private AddCard1Fragment host;
    private Card reSignCard; // reSign入口传进来的card对象,用于填充cardNo,prefillMobilePhone

    /**
     * If no controller is registered, reSignCard stays null and each override falls back to the
     * parent's behaviour.
     */
    public ReSignCardFirstPresenter(AddCard1Fragment host) {
        super(host);
        this.host = host;
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) reSignCard = controller.reSignCard;
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        if (reSignCard != null) {
            host.setReSignCard(reSignCard.cardNoTail, reSignCard.cardComplete());

            // 用于填充上个页面的已选银行信息
            if (BaseData.identityInfo != null) {
                showCardTypeIfReSign();
                return;
            }

            // The success and unhandled-failure callbacks both continue to showCardTypeIfReSign,
            // so the page renders even when identity info cannot be fetched. The cached identity
            // info is replaced only when the response actually carries some.
            HttpClient.startRequest("get_identity_info.htm",
                    AddOrVerifyCardController.getJsonObjForCard(), false, actv,
                    new NetCallback<IdentityData>() {
                        @Override
                        public void success(FragmentActivity activity, IdentityData response) {
                            if (response != null && response.identityInfo != null) {
                                BaseData.identityInfo = response.identityInfo;
                            }
                            showCardTypeIfReSign();
                        }

                        @Override
                        public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                            showCardTypeIfReSign();
                        }
                    });
        }
    }

    private void showCardTypeIfReSign() {
        if (reSignCard != null && host != null) {
            // A fresh selection object replaces any earlier choice and is built only from the
            // reSign card's bank id, bank name and card type.
            selectedCardInfo = new SupportBanks();
            selectedCardInfo.bankId = reSignCard.bankId;
            selectedCardInfo.bankName = reSignCard.bankName;
            selectedCardInfo.cardType = reSignCard.cardType;

            // 接入方传入的卡信息，可用于渲染页面已选卡信息
            showCardInfo();

            // The phone is rendered only for identified users. Unidentified users get neither the
            // integrator's number nor a server lookup.
            if (isIdentified()) {
                if (prefillMobilePhone != null && reSignCard != null) {
                    // 渲染接入方传入的该银行卡的预留手机号
                    prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
                    // The phone type and quick-pay id are set together with the number, so later
                    // steps treat it as a quick-pay prefill.
                    prefillMobilePhone.phoneType = "QuickPay"; // 接入方传入的prefillMobilePhone需设置为此类型
                    prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
                    host.showPrefillMobilePhone(prefillMobilePhone.mobilePhone);
                } else {
                    // 没有预填手机号时通过接口获取
                    getPrefillMobilePhone();
                }
            }
        }
    }

    @Override
    protected JSONObject makeQueryCardInfoRequest(String cardNo) {
        JSONObject jsonObject = super.makeQueryCardInfoRequest(cardNo);
        // The quick-pay id is added only for a complete card. An incomplete card sends exactly the
        // parent's request.
        if (reSignCard != null && reSignCard.cardComplete()) {
            LogicUtil.jsonPut(jsonObject, "prefillQuickPayId", reSignCard.getBankQuickPayId());
        }
        return jsonObject;
    }

    // 接入方传入的卡信息完整时，不再查询卡bin
    @Override
    public void queryCardBin(String cardNo) {
        if (reSignCard == null || !reSignCard.cardComplete()) {
            super.queryCardBin(cardNo);
        }
    }

    // 如果接入方传入了卡信息和卡号尾数，点击下一步时需要校验输入的卡尾号是否符合预期
    @Override
    public void nextClick(String cardNo) {
        String tailCard = reSignCard != null ? reSignCard.cardNoTail : null;
        // When no tail is known, any number passes. For example, with tail 1234, an input ending
        // in 1234 continues, while one ending in 5678 shows the warning instead.
        if (tailCard == null || cardNo.endsWith(tailCard)) {
            super.nextClick(cardNo);
        } else if (host != null && host.getFragmentManager() != null
                && !host.getFragmentManager().isDestroyed()) {
            // The warning needs a live fragment manager. Re-enabling the button lets the user
            // correct the number and try again.
            OnlyMessageFragment.getInstance(host.getString(R.string.epaysdk_resign_card_error_warming, tailCard)).show(host.getFragmentManager(), "OnlyMessageFragment");
            host.setButtonEnable(true);
        }
    }

}
