/*
 * Plugs the add-card-only detail page into CardBankDetailHelper by overriding the hook that
 * supplies the fragment for a bank's info.
 */
package com.netease.epay.sdk.card.biz;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base_card.biz.CardBankDetailHelper;
import com.netease.epay.sdk.card.ui.OnlyCardBankDetailFragment;

/**
 * Opens a bank's detail (card types, holder) while only adding a card: the card flow's detail page.
 */
public class OnlyCardBankDetailHelper extends CardBankDetailHelper {

    @Override
    protected Fragment getCardBankDetailFragment(String banksInfo) {
        // The banksInfo string is passed to the fragment unchanged.
        return OnlyCardBankDetailFragment.getInstance(banksInfo);
    }
}
