package com.netease.epay.sdk.base.view.listener;

/**
 * The validity date picked for a credit card: as shown (MM/YY) and as sent (YYMM).
 */
public interface CreditDatePickListener {
    /**
     * Called once a date is picked, with both forms of the same date.
     */
    void onDateSet(String displayDate, String expireDate);
}
