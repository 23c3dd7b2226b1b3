/*
 * Builds the holder-detail page for a chosen bound card, reusing OnlyAddCard2Fragment with the
 * card's bank, type, name, id and description in its arguments.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base_card.ui.AddCard2Fragment;

/**
 * Check of a card the user holds, for a password reset: the holder's details of the chosen card
 * (its bank, type and name known), then its code.
 */
public class ForgetPwdValidateFragment extends OnlyAddCard2Fragment {

    public static AddCard2Fragment newInstance(String bankId, String quickPayId, boolean isCredit, String cardDesp,
                                               String accountName, boolean isSmsVerified) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("addcard_is_credit", isCredit);
        bundle.putString("addcard_bank_id", bankId);
        bundle.putString("addcard_account_name", accountName);
        // The card's id, not its number, names the card here; later steps send it as quickPayId.
        bundle.putString("addcard_quickPayId", quickPayId);
        bundle.putString("addcard_card_desp", cardDesp);
        // isSmsVerified passes on under the same key that JumpUtil.gotoForgetHome uses.
        bundle.putBoolean("isSmsVerified", isSmsVerified);
        AddCard2Fragment fragment = new ForgetPwdValidateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
