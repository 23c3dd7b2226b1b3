package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base.R;

import java.io.Serializable;

/**
 * A bank card bound to the account, as the server lists it.
 */
public class Card implements Serializable {
    public String bankQuickPayId;
    public String bankId;
    public String bankName;
    public String cardType;
    public String cardNoTail;
    public String mobilePhone;
    public String iconUrl;
    public String bankStyleColor;
    /** "withDraw" for a card that serves withdrawals only. */
    public String cardLimit;
    public boolean isCardInfoAndUserInfoFit = true;

    public String getBankQuickPayId() {
        return bankQuickPayId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getIconUrl() {
        if (iconUrl != null && iconUrl.startsWith("//")) {
            iconUrl = "https:" + iconUrl;
        }
        return iconUrl;
    }

    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_bankdefault;
    }

    /** "储蓄卡" for a debit card, "信用卡" for any other type. */
    public static String getCardDesFromCardType(String cardType) {
        return "debit".equals(cardType) ? "储蓄卡" : "信用卡";
    }
}
