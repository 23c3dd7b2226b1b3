/*
 * Plain holder with public fields and no logic: the BigDecimal amounts of the table, the show
 * flags, and the texts and int values the screen applies. Each flag sits next to the text it goes
 * with, such as showDiscount with discountDesc, and showInstallmentInfo with installmentInfo and
 * installmentDetail.
 */
package com.netease.epay.sdk.base_pay.model;

import java.math.BigDecimal;

/**
 * What the pay screen's table shows, worked out by PayTableShowConfigHelper.calculate.
 */
public class PayTableShowConfig {
    public BigDecimal orderAmount;
    public BigDecimal realPayAmount;
    public BigDecimal discountAmount;
    public BigDecimal prePayAmount;
    public boolean showOrderAmount;
    public boolean showDiscount;
    public int discountColor;
    public String discountDesc;
    public boolean showPrePay;
    public String bankCardDesc;
    public String ebankCardLabel;
    public boolean showPaySelectorVisible;
    public boolean showSwitchAccount;
    public String currentAccount;
    public String switchAccountDesc;
    public boolean canSwitchAccount;
    public int switchAccountArrowRes;
    public boolean showInstallmentInfo;
    public String installmentInfo;
    public String installmentDetail;
    public boolean showUnionDiscount;
    public String unionDiscountDesc;
    public String agreementUrl;
}
