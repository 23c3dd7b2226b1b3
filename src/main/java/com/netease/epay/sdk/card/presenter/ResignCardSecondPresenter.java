/*
 * Runs the second add-card step for re-signing, taking the phone number from the integrator's card
 * rather than from the server.
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.controller.ControllerRouter;

public class ResignCardSecondPresenter extends OnlyAddCardSecondPresenter {
    private Card reSignCard;

    public ResignCardSecondPresenter(AddCard2Fragment host) {
        super(host);
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) reSignCard = controller.reSignCard;
        // The prefill is rewritten only when both the argument-supplied prefill and the reSign
        // card exist. It is tagged as a quick-pay phone with the card's quick-pay id.
        if (prefillMobilePhone != null && reSignCard != null) {
            prefillMobilePhone.mobilePhone = reSignCard.getMobilePhone();
            prefillMobilePhone.phoneType = "QuickPay";
            prefillMobilePhone.quickPayId = reSignCard.getBankQuickPayId();
        }
    }

    // reSign场景下，使用接入方传入卡的手机号，复写父类（OnlyAddCardSecondPresenter）方法
    @Override
    public void getPrefillMobilePhone() {
        // No network request is made, and nothing is shown when the card or host is missing.
        if (reSignCard != null && host != null) {
            host.showPrefillMobilePhone(reSignCard.getMobilePhone());
        }
    }
}
