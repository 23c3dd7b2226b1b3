/*
 * Field holder for the wallet-home answer, with no logic of its own; the card and red-packet
 * counts stay as strings, and the fingerprint permissions come as a nested FingerprintDto.
 */
package com.netease.epay.sdk.base.model;

/**
 * The wallet home of a basic account (main.htm): balance, counts of cards and red packets, and
 * the security state the pay-management screen shows.
 */
public class AccountDetail {
    public BalanceInfo balanceInfo;
    public String cardCount;
    public String hongbaoCount;
    public boolean isAllowCharge;
    public String couponMainUrl;
    public boolean hasShortPwd;
    public boolean hasProtectPhone;
    public boolean showProtectPhone;
    public String maskProtectPhone;
    public boolean hasPassProtectCard;
    public boolean hasGeneralToken;
    public boolean isFreePassProtect;
    public FingerprintDto fingerprintPermissionDto;
}
