/*
 * An AddCardActivity with no first fragment. On a fresh start it fetches the user's bound cards
 * and shows the reset home page with them. A failed fetch still shows that page, with a null list,
 * after the default failure handling. gotoForgetPwdHasNoCard swaps in the plain add-card page.
 */
package com.netease.epay.sdk.card.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.card.AddOrVerifyCardController;

import java.util.ArrayList;

/**
 * The card check of a password reset: the user's cards (get_user_bank_card_list.htm) to pick one
 * from (ForgetPwdHomeFragment), or a new card to add when there is none or the user picks "add a
 * card".
 */
public class ValidateCardActivity extends AddCardActivity {

    /** The user's bound cards. */
    public static class UserCards {
        public ArrayList<Card> cardInfos;
    }

    @Override
    public Fragment getFirstFragment() {
        // No fragment up front; the page is set once the card list request answers.
        return null;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);
        // On re-creation the fragment manager restores the page already shown, so the list is not
        // fetched again.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // A missing intent or extra reads as not verified.
        final boolean isSmsVerified = intent != null && intent.getBooleanExtra("isSmsVerified", false);
        HttpClient.startRequest("get_user_bank_card_list.htm", AddOrVerifyCardController.getJsonForCard().build(), false, this,
                new NetCallback<UserCards>() {
                    @Override
                    public void success(FragmentActivity activity, UserCards cards) {
                        setContentFragment(ForgetPwdHomeFragment.newInstance(cards.cardInfos, isSmsVerified));
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        super.onUnhandledFail(activity, response);
                        // After the default failure handling, the home page is still shown without
                        // cards, so the flow can go on to adding one.
                        setContentFragment(ForgetPwdHomeFragment.newInstance(null, isSmsVerified));
                    }
                });
    }

    public void gotoForgetPwdHasNoCard() {
        // Replaces whatever page is shown with the add-card page.
        setContentFragment(new OnlyAddCardFragment());
    }
}
