/*
 * Wraps the newly signed card, read as a PayCard from the answer.
 */
package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base_pay.model.PayCard;

/**
 * Answer of signing a new card: the card as the cashier lists it (usable or not, its quick-pay id).
 */
public class SignCardData {
    public PayCard cardInfo;
}
