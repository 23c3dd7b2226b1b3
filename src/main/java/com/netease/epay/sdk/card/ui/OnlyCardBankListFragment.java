/*
 * Bank-list page for the add-card-only flow. It takes the bank list as a JSON string argument,
 * adds the app business type to tracking, and opens the bank-detail page when a bank is picked,
 * recording that click on the card controller.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.biz.OnlyCardBankDetailHelper;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.util.Map;

public class OnlyCardBankListFragment extends CardBankListFragment {
    public static CardBankListFragment getInstance(String bankJson) {
        CardBankListFragment fragment = new OnlyCardBankListFragment();
        Bundle bundle = new Bundle();
        // The base list fragment reads the bank JSON back from this key.
        bundle.putString("epay_bundle_bank_json", bankJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void appendAttrs(Map<String, String> attrs) {
        super.appendAttrs(attrs);
        AddOrVerifyCardController.appendAppBizType(attrs);
    }

    @Override
    protected void jumpToCardBankDetail(String json) {
        // The detail page is opened first and the one-click add-card click is recorded afterwards;
        // the record is skipped when no card controller is registered.
        OnlyCardBankDetailHelper helper = new OnlyCardBankDetailHelper();
        helper.jumpToCardBankDetail((FragmentLayoutActivity) getActivity(), json);
        AddOrVerifyCardController cardController = (AddOrVerifyCardController) ControllerRouter.getController("card");
        if (cardController != null) {
            cardController.recordOneClickAddCardClick();
        }
    }
}
