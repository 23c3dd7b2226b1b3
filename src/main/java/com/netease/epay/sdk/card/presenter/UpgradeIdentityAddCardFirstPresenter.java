/*
 * Reuses the first add-card step for an identity upgrade, overriding only the isIdentified answer
 * so that it is always false.
 */
package com.netease.epay.sdk.card.presenter;

import com.netease.epay.sdk.base_card.ui.IAddCardView;

/**
 * First step of upgrading the identity with a card: the holder's full details are always asked on
 * the next page, so the card never counts as of an identified user here.
 */
public class UpgradeIdentityAddCardFirstPresenter extends AddCardFirstPresenter {

    public UpgradeIdentityAddCardFirstPresenter(IAddCardView v) {
        super(v);
    }

    @Override
    public boolean isIdentified() {
        return false;
    }
}
