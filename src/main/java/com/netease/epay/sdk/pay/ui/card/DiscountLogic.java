/*
 * Holds the discount chosen for a bank card. init shows the discount text on a TextView and pulls
 * the promotion, voucher and comma-joined hongbao ids from the deduction detail, which callers
 * then read through the accessors. getShowCouponDesc derives display text that couponEquals uses
 * to compare another deduction message with the stored one.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.pay.R;

public class DiscountLogic {
    private View viewCoupon;
    private GetDeductionByBankMsg msg;
    private String promotionId;
    private String voucherId;
    private String hongbaoIds;

    /**
     * Set only when a random promotion comes with a non-empty amountDesc.
     */
    private String randomPromotionDesc;

    public String getRandomPromotionDesc() {
        return randomPromotionDesc;
    }

    /**
     * Becomes true when init sees hasRandomPromotion together with a non-empty deduction amount;
     * nothing resets it.
     */
    private boolean isRandomCoupon = false;

    public void init(TextView viewDiscount, GetDeductionByBankMsg msg) {
        // Null arguments leave every field unchanged, including msg.
        if (viewDiscount == null || msg == null) {
            return;
        }

        this.msg = msg;

        // The view is only made visible when a deduction amount exists. With an empty amount, its
        // visibility and text are untouched, but the ids are still read below.
        if (!TextUtils.isEmpty(msg.couponDeductionAmount)) {
            viewDiscount.setVisibility(View.VISIBLE);

            if (msg.deductionDetail != null && msg.deductionDetail.hasRandomPromotion) {
                isRandomCoupon = true;
                if(msg.deductionDetail.promotions!=null && !TextUtils.isEmpty(msg.deductionDetail.promotions.amountDesc)) {
                    randomPromotionDesc=msg.deductionDetail.promotions.amountDesc;
                    viewDiscount.setText(randomPromotionDesc);
                }
                else {
                    viewDiscount.setText(R.string.epaysdk_use_epay_random_youhui);
                }
            } else {
                viewDiscount.setText(msg.couponDeductionAmount);
            }
        }

        if (msg.deductionDetail != null) {
            // Each id becomes null when its block is missing; without deductionDetail, the earlier
            // ids are kept.
            voucherId = msg.deductionDetail.vouchers != null ? msg.deductionDetail.vouchers.id : null;
            promotionId = msg.deductionDetail.promotions != null ? msg.deductionDetail.promotions.id : null;

            if (msg.deductionDetail.hongbaos != null) {
                StringBuilder ids = new StringBuilder();
                for (GetDeductionByBankMsg.Cell cell : msg.deductionDetail.hongbaos) {
                    ids.append(cell.id);
                    ids.append(",");
                }
                // Removes the trailing comma: cells x and y give "x,y", and an empty list gives an
                // empty string.
                if (ids.length() > 0) {
                    ids.deleteCharAt(ids.length() - 1);
                }
                hongbaoIds = ids.toString();
            }
        }
    }

    public static String getShowCouponDesc(GetDeductionByBankMsg cur) {
        if (cur == null) {
            return null;
        }

        String disCountText = null;
        if (cur.deductionDetail != null && cur.deductionDetail.hasRandomPromotion) {
            if (cur.deductionDetail.promotions != null && !TextUtils.isEmpty(cur.deductionDetail.promotions.amountDesc)) {
                disCountText = cur.deductionDetail.promotions.amountDesc;
            } else {
                disCountText = String.valueOf(R.string.epaysdk_use_epay_random_youhui);
            }
        } else {
            disCountText = cur.couponDeductionAmount;
        }
        return disCountText;
    }

    public boolean couponEquals(GetDeductionByBankMsg compare) {
        // Both null count as equal. If only one is null, its null description is compared with the
        // other's text.
        if (compare == null && msg == null) {
            return true;
        }

        String curStr = getShowCouponDesc(compare);
        String next = getShowCouponDesc(msg);

        // Equality is by display text only, so messages with different ids but the same text
        // compare equal.
        return TextUtils.equals(curStr, next) ? true : false;
    }

    public String promotionId() {
        return promotionId;
    }

    public String voucherId() {
        return voucherId;
    }

    public String hongbaoIds() {
        return hongbaoIds;
    }

    public boolean isSelectRandomCoupon() {
        return isRandomCoupon;
    }
}
