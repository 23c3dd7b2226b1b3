/*
 * Carries the get_pay_amount answer, which initAmountData writes into BaseData and PayData for the
 * pay table.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base_pay.PayData;

import java.math.BigDecimal;

/**
 * Answer of get_pay_amount.htm: the order's amounts and discounts for the chosen pay method.
 */
public class GetPayAmount {
    public String orderAmount;
    public String payAmount;
    public Deduction deduction;

    /** Puts the amounts into the cashier state the pay table is worked out from. */
    public void initAmountData() {
        // The names cross over here: orderAmount goes to BaseData.originalAmount, and payAmount
        // goes to BaseData.orderAmount. Empty text keeps the old value, and non-numeric text
        // throws NumberFormatException.
        if (!TextUtils.isEmpty(orderAmount)) {
            BaseData.originalAmount = new BigDecimal(orderAmount);
        }
        if (!TextUtils.isEmpty(payAmount)) {
            BaseData.orderAmount = new BigDecimal(payAmount);
        }
        // deduction is always replaced, so a null one clears PayData.deduction.
        PayData.deduction = deduction;
    }
}
