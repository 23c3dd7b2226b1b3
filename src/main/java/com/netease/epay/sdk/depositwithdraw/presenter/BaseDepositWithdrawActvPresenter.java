/*
 * Keeps the hosting activity for subclasses and answers the card choice by opening that activity's
 * card sheet.
 */
package com.netease.epay.sdk.depositwithdraw.presenter;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.depositwithdraw.ui.PaySmsFragment;

/**
 * Shared part of the deposit and withdraw presenters: the card sheet and the pay step.
 */
public abstract class BaseDepositWithdrawActvPresenter implements DepositWithdrawActivity.IWalletActvPresenter {
    /**
     * The activity given at construction; chooseCard and the subclasses act on it.
     */
    protected DepositWithdrawActivity actv;

    public BaseDepositWithdrawActvPresenter(DepositWithdrawActivity activity) {
        this.actv = activity;
    }

    @Override
    public void chooseCard() {
        actv.initSheet();
    }

    /**
     * Opens the pay step of the selected card, confirmed by an SMS code.
     */
    public static void showCurrentPayFragment(FragmentActivity activity) {
        // A new PaySmsFragment is built on every call, so each pay step starts with its own empty
        // code field.
        LogicUtil.showFragmentInActivity(new PaySmsFragment(), activity);
    }
}
