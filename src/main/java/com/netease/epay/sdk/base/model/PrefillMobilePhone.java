/*
 * Inherits all the card-bin fields and adds the prefilled phone, its type and the quick-pay id of
 * a card already signed.
 */
package com.netease.epay.sdk.base.model;

/**
 * Answer of get_prefill_mobile_phone.htm: the card-bin answer plus the phone the bank knows for
 * the card (and the quick-pay id of a card already signed).
 */
public class PrefillMobilePhone extends AddCardNumber {
    public String mobilePhone;
    public String phoneType;
    public String quickPayId;
}
