package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;

import java.io.Serializable;

/**
 * A bank card bound to the account, as the server lists it; the static helpers read the cards of
 * the running flow (BaseData.cardInfos).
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

    /** The full card number, once the user typed it (re-signing a card). */
    public String cardNumber;

    /** Whether the card's full number is known. */
    public boolean cardComplete() {
        return cardNumber != null && cardNumber.length() > 4;
    }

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

    /** "bank type (tail)" of a card, e.g. "招商银行储蓄卡(1234)"; empty for none. */
    public static String getBankCardDesp(Card card) {
        if (card == null) {
            return "";
        }
        return card.bankName + getCardDesFromCardType(card.cardType) + "(" + card.cardNoTail + ")";
    }

    public static boolean hasCards() {
        return BaseData.cardInfos != null && !BaseData.cardInfos.isEmpty();
    }

    /** The card at index i of the flow's cards, or null when there is none there. */
    public static Card getSelectedCard(int i) {
        if (!hasCards() || i < 0 || i >= BaseData.cardInfos.size() || !(BaseData.cardInfos.get(i) instanceof Card)) {
            return null;
        }
        return (Card) BaseData.cardInfos.get(i);
    }
}
