/*
 * Holds the card list with the flow's limits and fee as strings; DWData holds like-named values as
 * BigDecimal, with the fee there named withdrawHandFee.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import com.netease.epay.sdk.base_pay.model.PayCard;

import java.util.ArrayList;

/**
 * Answer of the deposit/withdraw card list: the cards with the flow's limits and fees.
 */
public class WalletCard {
    public ArrayList<PayCard> cardInfos;
    public String note;
    public String minAmount;
    public String canWithdrawAmount;
    public String limitPerDeal;
    public String handleFee;
    public String validateType;
    public String mobilePhone;
}
