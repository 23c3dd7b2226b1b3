/*
 * Holds the deposit/withdraw flow's values in static fields, so every screen of the flow reads the
 * same copy until initData resets them.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import java.math.BigDecimal;

/**
 * State of the running deposit/withdraw flow, filled from the card-list answer and cleared when
 * the flow ends.
 */
public class DWData {
    public static String note;
    public static BigDecimal minAmount;
    public static BigDecimal canWithdrawAmount;
    public static BigDecimal limitPerDeal;
    public static BigDecimal withdrawHandFee;
    public static String validateType;

    /**
     * Sets every field back to null; readers such as the withdraw result page then pass null on.
     */
    public static void initData() {
        note = null;
        minAmount = null;
        canWithdrawAmount = null;
        limitPerDeal = null;
        withdrawHandFee = null;
        validateType = null;
    }
}
