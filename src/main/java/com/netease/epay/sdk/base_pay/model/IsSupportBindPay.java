/*
 * Plain holder; the deduction amount stays as text and is never parsed here.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * Whether a new card of the bank may pay this order as it is bound, and what it deducts.
 */
public class IsSupportBindPay {
    public boolean isSupport;
    public String couponDeductionAmount;
}
