/*
 * Bank-detail page for the add-card-only flow. It plugs in its own presenter, hides the order
 * amount, tags tracking with the app's business type, and in scenes without identity checks swaps
 * the real-name check and the error path for card-controller handling.
 */
package com.netease.epay.sdk.card.ui;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.presenter.OnlyCardBankDetailPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.Map;

public class OnlyCardBankDetailFragment extends CardBankDetailFragment {
    public static Fragment getInstance(String bankJson) {
        // Relies on the base setArguments to store the bank JSON and return the same fragment.
        return CardBankDetailFragment.setArguments(new OnlyCardBankDetailFragment(), bankJson);
    }

    @Override
    protected void initPresenter() {
        presenter = new OnlyCardBankDetailPresenter(this);
    }

    @Override
    protected boolean cannotShowOrderAmount() {
        return true;
    }

    @Override
    protected void appendAttrs(Map<String, String> attrs) {
        super.appendAttrs(attrs);
        AddOrVerifyCardController.appendAppBizType(attrs);
    }

    @Override
    protected void checkRealNameStatus() {
        // In a non-identity scene the identity info is requested with two null values instead of
        // running the base real-name check.
        if (AddOrVerifyCardController.isNotIdentityScene()) {
            requestCheckIdentityInfo(null, null);
        } else {
            super.checkRealNameStatus();
        }
    }

    @Override
    protected void dealError(NewBaseResponse response) {
        // Errors are passed to the card controller, with their code and message, only in a
        // non-identity scene; otherwise nothing is done, since the base handling is not called.
        if (AddOrVerifyCardController.isNotIdentityScene()) {
            AddOrVerifyCardController cardController = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if (cardController != null) {
                cardController.deal(new BaseEvent(response.retcode, response.retdesc, getActivity()));

            }
        }
    }
}
