/*
 * A bound bank card, plus static helpers that read the flow's card list by index. A card crosses a
 * Parcel as its runtime class name and Gson JSON, so a subclass comes back as that subclass. Every
 * index helper goes through getSelectedCard, which returns null for a missing list, a bad index or
 * an entry that is not a Card; each helper turns that null into "", null or false. The IPayChooser
 * methods give the plain card's answers, which subclasses may override.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A bank card bound to the account, as the server lists it; the static helpers read the cards of
 * the running flow (BaseData.cardInfos).
 */
public class Card implements Parcelable, IPayChooser {
    public String bankQuickPayId;
    /** The holder's (masked) name on the card. */
    public String bankAccountName;
    public String bankId;
    public String bankName;
    public String cardType;
    public String cardNoTail;
    public String mobilePhone;
    public String iconUrl;
    public String bankStyleColor;
    /** "withDraw" for a card that serves withdrawals only. */
    public String cardLimit;
    /**
     * Starts true, so a card counts as fitting unless something sets it false.
     */
    public boolean isCardInfoAndUserInfoFit = true;
    /** Deposit limits of the card (yuan) and their text; the withdraw's arrival text. */
    public String perDealLimit;
    public String perDayLimit;
    public String limitDesp;
    public String finishDesp;
    /** False when the full card number must be typed before paying with this card. */
    public boolean cardInfoComplete = true;

    /** The full card number, once the user typed it (re-signing a card). */
    public String cardNumber;

    /** A card travels in a Bundle (a card list handed to a page) as its class and JSON form. */
    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            // The reads must follow writeToParcel's order: class name first, then JSON.
            String className = in.readString();
            String json = in.readString();
            try {
                // Rebuilds the class that was written, so a subclass returns with its own fields;
                // the cast assumes that class is a Card.
                return (Card) SdkGson.getGson().fromJson(json, Class.forName(className));
            } catch (ClassNotFoundException e) {
                // If the class cannot be found, a plain Card is built instead, keeping only Card's
                // fields.
                return SdkGson.getGson().fromJson(json, Card.class);
            }
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        // The whole object goes through the shared Gson, so cardNumber is included once it has
        // been typed.
        dest.writeString(SdkGson.getGson().toJson(this));
    }

    /** Whether the card's full number is known. */
    public boolean cardComplete() {
        // Only a value longer than four characters counts as known: "1234" gives false, a
        // five-character number gives true, and null gives false.
        return cardNumber != null && cardNumber.length() > 4;
    }

    public String getBankQuickPayId() {
        return bankQuickPayId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getIconUrl() {
        // A protocol-relative url gets "https:" put in front, and the field itself is rewritten,
        // so later reads of iconUrl see the full url.
        if (iconUrl != null && iconUrl.startsWith("//")) {
            iconUrl = "https:" + iconUrl;
        }
        return iconUrl;
    }

    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_bankdefault;
    }

    @Override
    public String getTitle() {
        return getBankCardDesp(this);
    }

    /** Set only for a card that cannot pay now (why not). */
    @Override
    public String getDesp() {
        return null;
    }

    @Override
    public boolean isUsable() {
        // A plain card always passes; a subclass can override this.
        return true;
    }

    @Override
    public String getCouponInfo() {
        return null;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return false;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    /** "储蓄卡" for a debit card, "信用卡" for any other type. */
    public static String getCardDesFromCardType(String cardType) {
        // Only the exact text "debit" counts as debit; null, "credit" or any other value gives the
        // credit-card text.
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
        // BaseData.cardInfos is shared flow state; a null list and an empty list both mean no
        // cards.
        return BaseData.cardInfos != null && !BaseData.cardInfos.isEmpty();
    }

    /** The card at index i of the flow's cards, or null when there is none there. */
    public static Card getSelectedCard(int i) {
        // Guards every indexed read: a missing list, a negative or too-large index, or an entry
        // that is not a Card all give null; for example, i=3 on a three-item list gives null.
        if (!hasCards() || i < 0 || i >= BaseData.cardInfos.size() || !(BaseData.cardInfos.get(i) instanceof Card)) {
            return null;
        }
        return (Card) BaseData.cardInfos.get(i);
    }

    public static int cardsLength() {
        return hasCards() ? BaseData.cardInfos.size() : 0;
    }

    public static boolean checkIndexInvalid(int i) {
        // True in every case that makes getSelectedCard return null, including an entry at a valid
        // index that is not a Card.
        return getSelectedCard(i) == null;
    }

    public static boolean hasUsableCards() {
        // Stops at the first usable card; a missing or empty list gives false.
        for (int i = 0; i < cardsLength(); i++) {
            if (isSelectedCardUsable(i)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSelectedCardUsable(int i) {
        Card card = getSelectedCard(i);
        // A listed pay card says whether it serves this flow; a plain card always does.
        return card != null && card.isUsable();
    }

    public static boolean isSelectedCardInfoCompleted(int i) {
        Card card = getSelectedCard(i);
        // Complete if the server marked it so or the user typed a number longer than four
        // characters; a missing card is never complete.
        return card != null && (card.cardInfoComplete || card.cardComplete());
    }

    public static String getSelectedCardType(int i) {
        Card card = getSelectedCard(i);
        // A missing card gives "", not the credit-card text that getCardDesFromCardType would give
        // for null.
        return card == null ? "" : getCardDesFromCardType(card.cardType);
    }

    public static String getSelectedCardBankName(int i) {
        Card card = getSelectedCard(i);
        return card == null ? "" : card.bankName;
    }

    /** "(尾号1234)" of the card at index i. */
    public static String getSelectedCardTail(int i) {
        Card card = getSelectedCard(i);
        return card == null ? "" : "(尾号" + card.cardNoTail + ")";
    }

    public static String getSelectedCardBankQuickPayId(int i) {
        Card card = getSelectedCard(i);
        // Unlike the text helpers, a missing card gives null here, not "".
        return card == null ? null : card.bankQuickPayId;
    }

    public static String getSelectedCardMobile(int i) {
        Card card = getSelectedCard(i);
        return card == null ? "" : card.mobilePhone;
    }

    public static String getSelectedCardMsg(int i) {
        Card card = getSelectedCard(i);
        // Calls the instance's getDesp, so a subclass's reason is returned; a plain Card gives
        // null.
        return card == null ? "" : card.getDesp();
    }

    public static String getSelectedCardLimitDesp(int i) {
        Card card = getSelectedCard(i);
        return card == null ? "" : card.limitDesp;
    }

    public static String getSelectedCardFinishDesp(int i) {
        Card card = getSelectedCard(i);
        return card == null ? "" : card.finishDesp;
    }

    public static BigDecimal getSelectedCardLimitDeal(int i) {
        Card card = getSelectedCard(i);
        // Parsing of the limit text is left to LogicUtil; a missing card gives null.
        return card == null ? null : LogicUtil.getBigDecimalFromString(card.perDealLimit);
    }

    public static BigDecimal getSelectedCardLimitDay(int i) {
        Card card = getSelectedCard(i);
        // The per-day limit, read the same way as getSelectedCardLimitDeal.
        return card == null ? null : LogicUtil.getBigDecimalFromString(card.perDayLimit);
    }
}
