/*
 * Pay-module version of the card bank detail presenter. It overrides only the jump to the first
 * add-card step.
 */
package com.netease.epay.sdk.pay.presenter;

import android.app.Activity;

import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;
import com.netease.epay.sdk.pay.ui.card.PayAddCard1Fragment;

public class PayCardBankDetailPresenter extends CardBankDetailPresenter {
    public PayCardBankDetailPresenter(CardBankDetailFragment cardBankDetailFragment) {
        super(cardBankDetailFragment);
    }

    @Override
    protected void jumpToAddCard1() {
        // The target is the foreground activity. If that is not a CardPayActivity, no fragment is
        // set.
        Activity activity = FrameworkActivityManager.getInstance().currentActivity();
        if(activity instanceof CardPayActivity){
            ((CardPayActivity) activity).setContentFragment(new PayAddCard1Fragment());
        }
    }
}
