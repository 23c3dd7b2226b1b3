/*
 * The second add-card step for an identity upgrade; it changes only where the holder's name comes
 * from.
 */
package com.netease.epay.sdk.card.presenter;

import android.text.TextUtils;

import com.netease.epay.sdk.base_card.ui.IAddCardView;

/**
 * Second step of upgrading the identity: the name typed on the page is the one upgraded to,
 * ahead of a name already known.
 */
public class UpgradeIdentityAddCardSecondPresenter extends OnlyAddCardSecondPresenter {

    public UpgradeIdentityAddCardSecondPresenter(IAddCardView host) {
        super(host);
    }

    @Override
    protected String getCardAccountName() {
        // Field 4 of the page's input layout holds the name; an empty or null value falls back to
        // the parent's name.
        String typed = host.getInputLayout().getContent(4);
        return TextUtils.isEmpty(typed) ? super.getCardAccountName() : typed;
    }
}
