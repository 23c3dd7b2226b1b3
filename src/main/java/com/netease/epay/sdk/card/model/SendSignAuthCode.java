/*
 * The result of the code-sending request; BaseAddCardPresenter passes all three fields on to the
 * code page.
 */
package com.netease.epay.sdk.card.model;

/**
 * Answer of sending the signing code of a new card: the card's quick-pay id on the way and what
 * the code check must send back (attach, chargeId).
 */
public class SendSignAuthCode {
    public String quickPayId;
    public String attach;
    public String chargeId;
}
