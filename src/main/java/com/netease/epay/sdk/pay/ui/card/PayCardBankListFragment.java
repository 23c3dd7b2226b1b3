/*
 * Reuses the card bank list and changes only where picking a bank leads: to the detail page opened
 * by PayCardBankDetailHelper.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;

import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base_card.ui.CardBankListFragment;
import com.netease.epay.sdk.pay.biz.PayCardBankDetailHelper;

/**
 * Bank list while paying with a new card: picking a bank opens the pay flow's bank detail page.
 */
public class PayCardBankListFragment extends CardBankListFragment {
    public static CardBankListFragment getInstance(String bankJson) {
        CardBankListFragment fragment = new PayCardBankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK_JSON, bankJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void jumpToCardBankDetail(String json) {
        // The cast requires the host to be a FragmentLayoutActivity; any other host throws
        // ClassCastException here.
        new PayCardBankDetailHelper().jumpToCardBankDetail((FragmentLayoutActivity) getActivity(), json);
    }
}
