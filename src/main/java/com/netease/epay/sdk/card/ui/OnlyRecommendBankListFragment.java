/*
 * Recommended-bank list for the add-card-only flow. Picking a bank opens the bank-detail page when
 * the bank supports gate signing, and otherwise moves to OnlyAddCard1Fragment.
 */
package com.netease.epay.sdk.card.ui;

import android.content.Context;

import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.ui.RecommendBankListFragment;
import com.netease.epay.sdk.card.biz.OnlyCardBankDetailHelper;

public class OnlyRecommendBankListFragment extends RecommendBankListFragment {
    public static FullSdkFragment getInstance(String bankJson) {
        return RecommendBankListFragment.setArguments(new OnlyRecommendBankListFragment(), bankJson);
    }

    @Override
    protected void jumpToBankPage(SupportAddBank singleBank) {
        // The base handling runs first, and the next page is opened only when the host context is
        // an AddCardActivity.
        super.jumpToBankPage(singleBank);
        Context context = getContext();
        if (context instanceof AddCardActivity) {
            // singleBank is used here without a null check, and its toString result serves as the
            // bank JSON for the detail page.
            if (singleBank.supportGateSign()) {
                OnlyCardBankDetailHelper helper = new OnlyCardBankDetailHelper();
                helper.jumpToCardBankDetail((AddCardActivity) context, singleBank.toString());
            } else {
                ((AddCardActivity) context).setContentFragment(new OnlyAddCard1Fragment());
            }
        }
    }
}
