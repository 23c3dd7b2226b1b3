package com.netease.epay.sdk.card.ui;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.model.Card;

import java.util.ArrayList;

/**
 * The card check of a password reset: the user's cards to pick one from (ForgetPwdHomeFragment),
 * or a new card to add when there is none or the user picks "add a card".
 */
public class ValidateCardActivity extends AddCardActivity {

    @Override
    public Fragment getFirstFragment() {
        Intent intent = getIntent();
        ArrayList<Card> cards = intent == null ? null : intent.getParcelableArrayListExtra(ForgetPwdHomeFragment.KEY_BUNDLE_CARDS);
        boolean isSmsVerified = intent != null && intent.getBooleanExtra("isSmsVerified", false);
        return ForgetPwdHomeFragment.newInstance(cards, isSmsVerified);
    }

    public void gotoForgetPwdHasNoCard() {
        setContentFragment(new OnlyAddCardFragment());
    }
}
