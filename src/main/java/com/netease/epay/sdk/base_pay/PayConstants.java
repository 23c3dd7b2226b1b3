/*
 * Reads the marks in PayData.deduction and the chosen pay method, and turns the marked items into
 * ids for requests and into BigDecimal sums. Every method reads the static PayData and BaseData
 * state fresh on each call and holds none of its own, so results follow whatever was stored there
 * last. Amount texts go through amount, which maps empty or unparseable text to zero, so one bad
 * item never breaks a sum.
 */
package com.netease.epay.sdk.base_pay;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Promotion;
import com.netease.epay.sdk.base_pay.model.BankJifenDto;
import com.netease.epay.sdk.base_pay.model.Deduction;
import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.base_pay.model.PayCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Reads the cashier's chosen discounts out of PayData: the marked red papers, voucher and
 * promotion, their sum, and what is left to pay.
 */
public class PayConstants {

    /** Ids of the marked red papers, comma separated; null when none is marked. */
    public static String getSelectedRedPaperId() {
        // Any missing level (no deduction, no hongbaoInfo or no list) gives null, the same answer
        // as nothing marked.
        Deduction d = PayData.deduction;
        if (d == null || d.hongbaoInfo == null || d.hongbaoInfo.hongbaos == null) {
            return null;
        }
        StringBuilder ids = new StringBuilder();
        for (Deduction.Hongbao h : d.hongbaoInfo.hongbaos) {
            if (h.isMark) {
                // For example, marked ids a and c with b unmarked give "a,c"; the comma goes only
                // between ids.
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(h.hongbaoId);
            }
        }
        return ids.length() == 0 ? null : ids.toString();
    }

    public static String getSelectedVoucherId() {
        Deduction d = PayData.deduction;
        if (d == null || d.voucherInfo == null || d.voucherInfo.vouchers == null) {
            return null;
        }
        // Only the first marked voucher is returned; later marks are never read.
        for (Deduction.Voucher v : d.voucherInfo.vouchers) {
            if (v.isMark) {
                return v.voucherId;
            }
        }
        return null;
    }

    public static String getSelectedPromotionId() {
        Deduction d = PayData.deduction;
        if (d == null || d.promotionInfo == null || d.promotionInfo.promotions == null) {
            return null;
        }
        // As with vouchers, the first marked promotion wins.
        for (Promotion p : d.promotionInfo.promotions) {
            if (p.isMark) {
                return p.promotionId;
            }
        }
        return null;
    }

    /**
     * The sum of the marked discounts; with withJifen, the chosen card's marked bank points too.
     */
    public static BigDecimal getDiscountAmount(boolean withJifen) {
        // Starting from 0.00 keeps a scale of at least two, since BigDecimal.add keeps the larger
        // scale: adding 5 and 3 gives 8.00.
        BigDecimal sum = new BigDecimal("0.00");
        Deduction d = PayData.deduction;
        // When hasDeduction is false, marked hongbaos, vouchers and promotions count for nothing;
        // the jifen part below does not depend on this flag.
        if (d != null && d.hasDeduction) {
            if (d.hongbaoInfo != null && d.hongbaoInfo.hongbaos != null) {
                for (Deduction.Hongbao h : d.hongbaoInfo.hongbaos) {
                    if (h.isMark) {
                        sum = sum.add(amount(h.amount));
                    }
                }
            }
            if (d.voucherInfo != null && d.voucherInfo.vouchers != null) {
                for (Deduction.Voucher v : d.voucherInfo.vouchers) {
                    if (v.isMark) {
                        sum = sum.add(amount(v.amount));
                    }
                }
            }
            if (d.promotionInfo != null && d.promotionInfo.promotions != null) {
                for (Promotion p : d.promotionInfo.promotions) {
                    if (p.isMark) {
                        sum = sum.add(amount(p.promotionAmount));
                    }
                }
            }
        }
        // The jifen counts only when the current chooser is a PayCard whose jifen is marked. For
        // example, hongbao 5.00 and voucher 3.00 marked plus jifen 1.50 give 9.50.
        if (withJifen && PayData.nowPayChooser instanceof PayCard) {
            BankJifenDto jifen = ((PayCard) PayData.nowPayChooser).getJifen();
            if (jifen != null && jifen.isMark) {
                sum = sum.add(amount(jifen.deductionAmount));
            }
        }
        return sum;
    }

    /** The order amount less the marked discounts (getDiscountAmount), never below zero. */
    public static BigDecimal getNewDiscountAmount(boolean withJifen) {
        // BaseData.orderAmount is preferred, then originalAmount, then zero, so with both null the
        // result is zero less the discounts, clamped below.
        BigDecimal order = BaseData.orderAmount != null ? BaseData.orderAmount
                : (BaseData.originalAmount != null ? BaseData.originalAmount : BigDecimal.ZERO);
        BigDecimal left = order.subtract(getDiscountAmount(withJifen));
        // For example, an order of 10.00 with 12.50 of discounts gives -2.50, which is replaced by
        // a new 0.00.
        return left.compareTo(BigDecimal.ZERO) < 0 ? new BigDecimal("0.00") : left;
    }

    /** The marked installment coupon, or null. */
    public static InstallmentInfo.CouponInfo getInstallmentCouponInfo() {
        if (PayData.installmentInfo == null || PayData.installmentInfo.couponInfos == null) {
            return null;
        }
        // The first marked coupon is the one returned.
        for (InstallmentInfo.CouponInfo info : PayData.installmentInfo.couponInfos) {
            if (info.isMark) {
                return info;
            }
        }
        return null;
    }

    /** The installment pay's method list for pay.htm: its number of terms and the marked coupon. */
    public static JSONArray getPayMethodInfos() {
        // Without installmentInfo the array stays empty; otherwise it holds one object such as
        // {payMethod: installment, installmentNum: 3, couponId: c1}. A null installmentNum or
        // couponId leaves its key out, since org.json's put removes a key given a null value.
        JSONArray infos = new JSONArray();
        if (PayData.installmentInfo != null) {
            JSONObject info = new JSONObject();
            try {
                info.put("payMethod", "installment");
                info.put("installmentNum", PayData.installmentInfo.installmentNum);
                InstallmentInfo.CouponInfo coupon = getInstallmentCouponInfo();
                if (coupon != null) {
                    info.put("couponId", coupon.couponId);
                }
            } catch (JSONException ignored) {
            }
            infos.put(info);
        }
        return infos;
    }

    /** Clears the prepaid-card choice after the pay method changed (the new amounts ask again). */
    public static void resetMarkFlag() {
        // Only the static PrepayInfo.selected flag changes; PayData.prepayInfo itself is kept.
        com.netease.epay.sdk.base_pay.model.PrepayInfo.selected = false;
    }

    /**
     * Null, empty and unparseable text all give zero, so a value such as "abc" adds nothing to a
     * sum rather than throwing.
     */
    private static BigDecimal amount(String text) {
        try {
            return TextUtils.isEmpty(text) ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
