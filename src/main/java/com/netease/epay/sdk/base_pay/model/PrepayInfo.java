/*
 * Holds the prepaid cards as sent. The chosen state is one static flag shared by all instances,
 * which both PayData.resetData and PayConstants.resetMarkFlag clear.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.PrePayCard;

import java.util.List;

/**
 * The account's prepaid cards and what they may deduct from the order (home data's prepayInfo).
 */
public class PrepayInfo {
    /** Whether the user chose to pay with the prepaid cards. */
    public static boolean selected;

    public boolean isUseable;
    public boolean isShowPrecard;
    public String totalBalance;
    public String deductionAmount;
    public List<PrePayCard> precardList;
}
