/*
 * Overrides the single factory hook of CardBankDetailHelper so that the helper builds the pay
 * flow's bank detail fragment.
 */
package com.netease.epay.sdk.pay.biz;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.pay.ui.card.PayCardBankDetailFragment;

/**
 * Opens a bank's detail (card types, holder) while paying with a new card: the pay flow's detail page.
 */
public class PayCardBankDetailHelper extends CardBankDetailHelper {

    @Override
    protected Fragment getCardBankDetailFragment(String banksInfo) {
        // The banks info string is passed through as given.
        return PayCardBankDetailFragment.getInstance(banksInfo);
    }
}
