/*
 * Groups the discounts by kind, with each kind wrapped in an info object that holds its list.
 * PayConstants walks these lists, taking every marked hongbao but only the first marked voucher or
 * promotion.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.Promotion;

import java.util.List;

/**
 * The discounts an order may take (home data and get_pay_amount's deduction): red papers,
 * vouchers and promotions, each marked when chosen.
 */
public class Deduction {
    /**
     * When false, PayConstants.getDiscountAmount ignores every mark in this object.
     */
    public boolean hasDeduction;
    public HongbaoInfo hongbaoInfo;
    public VoucherInfo voucherInfo;
    public PromotionInfo promotionInfo;

    public static class Hongbao {
        public String hongbaoId;
        public String amount;
        public boolean isMark;
    }

    public static class Voucher {
        public String voucherId;
        public String amount;
        public boolean isMark;
    }

    public static class HongbaoInfo {
        public List<Hongbao> hongbaos;
    }

    public static class VoucherInfo {
        public List<Voucher> vouchers;
    }

    public static class PromotionInfo {
        public List<Promotion> promotions;
    }
}
