/*
 * Holds the installment terms as text and builds the display strings from them. CouponInfo parses
 * its own amount and type, and PayConstants picks the first marked coupon.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Installment terms of a credit pay (home data's installmentInfo) and the coupons it may use.
 */
public class InstallmentInfo {
    public String installmentNum;
    public String installmentAmount;
    public String installmentFee;
    public String aggrementInfo;
    public List<CouponInfo> couponInfos;

    public boolean showInstallmentInfo() {
        // Returns false when installmentNum is null or empty.
        return !TextUtils.isEmpty(installmentNum);
    }

    /** e.g. "¥100.00 x 3期". */
    public String getInstallmentDec() {
        return "¥" + installmentAmount + " x " + installmentNum + "期";
    }

    public String getInstallmentDetail() {
        // For example, an empty fee gives 免手续费, and a fee of 5.00 gives 含手续费¥5.00.
        return TextUtils.isEmpty(installmentFee) ? "免手续费" : "含手续费¥" + installmentFee;
    }

    public static class CouponInfo {
        public String couponId;
        public String discountName;
        public String discountAmount;
        public String couponType;
        public boolean isMark;

        public BigDecimal getDiscountAmount() {
            try {
                // Empty or unparseable text gives zero instead of throwing.
                return TextUtils.isEmpty(discountAmount) ? BigDecimal.ZERO : new BigDecimal(discountAmount);
            } catch (NumberFormatException e) {
                return BigDecimal.ZERO;
            }
        }

        public boolean isRandom() {
            // The match is exact, so null or any other type is not random.
            return "RANDOM".equals(couponType);
        }
    }
}
