/*
 * Adds the cashier's pay-method fields to a Card and answers the IPayChooser queries from them,
 * with the rest coming from Card. Its jifen is what PayConstants.getDiscountAmount adds when this
 * card is the chosen method.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.Card;

import java.util.ArrayList;

/**
 * A bound card as a pay method of the cashier (home data's cardInfos).
 */
public class PayCard extends Card {
    /** "USEABLE" when the card can pay now. */
    public String useable;
    public String msg;
    public String couponInfo;
    public String label;
    public boolean passwordFreePaymentLimit;
    public BankJifenDto jifen;
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

    public BankJifenDto getJifen() {
        return jifen;
    }

    public boolean isUseable() {
        return "USEABLE".equals(useable);
    }

    @Override
    public String getDesp() {
        // msg is shown only while the card cannot pay.
        return isUseable() ? null : msg;
    }

    @Override
    public boolean isUsable() {
        // Delegates to isUseable, so the exact text USEABLE is the one test behind both method
        // names.
        return isUseable();
    }

    @Override
    public String getCouponInfo() {
        return couponInfo;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return passwordFreePaymentLimit;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return baseVerifyPolicy;
    }
}
