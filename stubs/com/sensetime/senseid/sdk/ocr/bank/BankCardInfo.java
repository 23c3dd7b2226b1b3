/*
 * Stand-in for the SenseTime SenseID OCR SDK's recognised bank card, which no registry serves.
 * Only the getters the app reads.
 */
package com.sensetime.senseid.sdk.ocr.bank;

import android.graphics.Rect;

public class BankCardInfo {
    private String cardNumber;
    private String bankName;
    private String bankId;
    private String cardName;
    private String cardType;
    private Rect numberRect;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankId() {
        return bankId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardType() {
        return cardType;
    }

    public Rect getNumberRect() {
        return numberRect;
    }
}
