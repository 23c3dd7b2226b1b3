/*
 * Adapts the shared add-card presenter to the standalone add-card flow by supplying its own
 * bank-list fragment and card JSON. Identity updates also show upgrade tips on the host and copy
 * the scene onto the registered "card" controller.
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base_card.presenter.AddCardPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.ui.OnlyAddCardFragment;
import com.netease.epay.sdk.card.ui.OnlyCardBankListFragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class OnlyAddCardPresenter extends AddCardPresenter {

    /**
     * Typed as the concrete fragment so setUpgradeTip is callable without a cast; it is the same
     * object passed to super.
     */
    protected OnlyAddCardFragment host;

    public OnlyAddCardPresenter(OnlyAddCardFragment host) {
        super(host);
        this.host = host;
    }

    @Override
    protected CardBankListFragment getCardBankListFragment(String curCardNo) {
        return OnlyCardBankListFragment.getInstance(curCardNo);
    }

    @Override
    protected JSONObject getJsonForCard() {
        return AddOrVerifyCardController.getJsonObjForCard();
    }

    @Override
    protected void updateIdentityInfo(IdentityData data) {
        super.updateIdentityInfo(data);
        host.setUpgradeTip(data.identityInfo.upgradeTips, data.identityInfo.upgradeSpecialTips);

        // When no "card" controller is found, the scene is not recorded.
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (controller != null) {
            controller.scene = data.scene;
        }
    }

}
