/*
 * Contract the first add-card step's view calls into, covering card bin, next, card change,
 * discount, credit validity and teardown through destory.
 */
package com.netease.epay.sdk.base_card.presenter;

import android.widget.TextView;

import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;

/**
 * The first add-card step's logic: card bin, next, change card, discount, credit validity.
 */
public interface IAddCardPresenter {
    void queryCardBin(String cardNum);

    void nextClick(String cardNum);

    void changeCard();

    void showDiscount(TextView tvDiscountTip, GetDeductionByBankMsg deductionMsg);

    void updateCreditExpire(String creditExpire);

    boolean isIdentified();

    void destory();
}
