/*
 * Routes the payment flow's add-card screen to its next page inside CardPayActivity. Banks that
 * support gate signing go to the one-click add-card detail, and all others go to
 * PayAddCard1Fragment. On automatic entry, the "pay" controller's state chooses between a local
 * bank lookup and a presenter query. The pay-specific presenters are installed in onCreate and
 * replace whatever the base class set.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

import java.util.ArrayList;

public class PayAddCardFragment extends AddCardFragment {

    @Override
    protected void jumpToRecommendBanks(String bankSelectCode) {
        ((CardPayActivity) getContext()).setContentFragment(PayRecommendBankListFragment.getInstance(bankSelectCode));
    }

    /**
     * Linear scan that returns the first bank whose bankStyleId equals the given one.
     * TextUtils.equals treats two nulls as equal. A null list or no match yields null.
     */
    private SupportAddBank queryOneClickAddCardBank(String bankStyleId, ArrayList<SupportAllBank> list) {

        if (list != null) {
            for (SupportAddBank supportBank : list) {
                if (TextUtils.equals(supportBank.bankStyleId, bankStyleId)) {
                    return supportBank;
                }
            }
        }
        return null;
    }

    @Override
    public void jumpToBankPage(SupportAddBank bank) {
        super.jumpToBankPage(bank);
        // Navigation only happens inside CardPayActivity. A null bank or one without gate signing
        // falls through to the plain card-entry page.
        if (getContext() instanceof CardPayActivity) {
            if (bank != null && bank.supportGateSign()) {
                ((CardPayActivity) getContext()).jumpToOneClickAddCardDetail(bank);
            } else {
                ((CardPayActivity) getContext()).setContentFragment(new PayAddCard1Fragment());
            }
        }
    }

    /**
     * Does nothing when no "pay" controller is registered. If gate signing is on but no bank
     * matches, no jump happens either.
     */
    @Override
    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank> banks) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null) {
            if (payController.supportGateSign) {
                SupportAddBank oneClickbank = queryOneClickAddCardBank(payController.bankStyleId, banks);
                if (oneClickbank != null) {
                    jumpToBankPage(oneClickbank);
                }
            } else if (!TextUtils.isEmpty(payController.bankId)) {
                // Without gate signing, the decision is handed to the presenter's server query,
                // keyed by the controller's bankId.
                presenter.querySupportGateSign(payController.bankId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so these pay presenters override any set during base
        // creation.
        presenter = new PayAddCardPresenter(this);
        firstPresenter = new AddCardFirstPresenter(this);
    }

}
