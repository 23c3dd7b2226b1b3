/*
 * Gson-mapped answer of the bank and discount query: the bank's identity, support state and
 * supported banks, plus a deduction breakdown made of Cell entries that each carry an id and an
 * amount text.
 */
package com.netease.epay.sdk.base_card.model;

import com.google.gson.Gson;
import com.netease.epay.sdk.base.model.SupportBanks;

import java.util.List;

/**
 * Answer of the card's bank and discount query: the bank and what a card of it deducts.
 */
public class GetDeductionByBankMsg {
    public String status;
    public String bankId;
    public String bankName;
    public String cardType;
    public String accountName;
    public boolean isSupport;
    public String couponDeductionAmount;
    public List<SupportBanks> supportBanks;
    public DeductionDetail deductionDetail;

    public static class Cell {
        public String id;
        public String amountDesc;
    }

    public static class DeductionDetail {
        public boolean hasRandomPromotion;
        /**
         * Single cells for promotions and vouchers; hongbaos may hold several.
         */
        public Cell promotions;
        public Cell vouchers;
        public List<Cell> hongbaos;
    }

    @Override
    public String toString() {
        // Serializes the public fields to JSON, so a logged message shows the whole answer.
        return new Gson().toJson(this);
    }
}
