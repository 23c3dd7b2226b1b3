/*
 * Pay variant of the recommended bank list. After the base handling, it sends the chosen bank to
 * one-click add-card or to the plain card-entry page inside CardPayActivity.
 */
package com.netease.epay.sdk.pay.ui.card;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.RecommendBankListFragment;

public class PayRecommendBankListFragment extends RecommendBankListFragment {
    public static FullSdkFragment getInstance(String bankSelectCode) {
        return setArguments(new PayRecommendBankListFragment(), bankSelectCode);
    }

    @Override
    protected void jumpToBankPage(SupportAddBank bank) {
        super.jumpToBankPage(bank);
        if (getContext() instanceof CardPayActivity) {
            // The bank must be non-null here, because supportGateSign is called on it directly.
            // Gate-signing banks go to the one-click detail page, and the rest to
            // PayAddCard1Fragment.
            if (bank.supportGateSign()) {
                ((CardPayActivity) getContext()).jumpToOneClickAddCardDetail(bank);
            } else {
                ((CardPayActivity) getContext()).setContentFragment(new PayAddCard1Fragment());
            }
        }
    }

}
