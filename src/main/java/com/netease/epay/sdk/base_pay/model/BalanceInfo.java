/*
 * Adapts the balanceInfo part of the home data to the IPayChooser interface the cashier's method
 * list uses. The title shows the balance, the description shows msg only when the balance cannot
 * pay, and usability means the exact text USEABLE. The static compareTo works on
 * PayData.balanceInfo rather than on an instance, so it answers for the current flow's balance.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.R;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The wallet balance as a pay method of the cashier (home data's balanceInfo).
 */
public class BalanceInfo implements IPayChooser {
    /** "USEABLE" when the balance can pay; else the reason code (e.g. NEED_INSTALL_CERTIFICATE). */
    public String useable;
    /** The balance, as text. */
    public String amount;
    public String msg;
    public boolean display = true;
    public boolean needPaySign;
    public String couponInfo;
    public String label;
    public boolean passwordFreePaymentLimit;
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

    @Override
    public String getTitle() {
        // For example, amount 12.50 gives 账户余额（¥12.50）, while a null or empty amount gives just
        // 账户余额.
        return TextUtils.isEmpty(amount) ? "账户余额" : "账户余额（¥" + amount + "）";
    }

    @Override
    public String getDesp() {
        return isUsable() ? null : msg;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_balance;
    }

    @Override
    public boolean isUsable() {
        // Any other value, null included, makes the balance unusable.
        return "USEABLE".equals(useable);
    }

    @Override
    public String getCouponInfo() {
        return couponInfo;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return passwordFreePaymentLimit;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return baseVerifyPolicy;
    }

    /** The text of the pay table's method line when paying with the balance. */
    public static String getBalancePayingDesp() {
        return "账户余额";
    }

    /** Whether the balance covers the amount. */
    public static boolean compareTo(BigDecimal orderAmount) {
        BalanceInfo info = PayData.balanceInfo;
        // A missing balance, an empty amount or a null order amount all count as not enough.
        if (info == null || TextUtils.isEmpty(info.amount) || orderAmount == null) {
            return false;
        }
        try {
            // BigDecimal.compareTo ignores scale, and an equal balance counts as enough: 10.00
            // against 10 gives true, and so does 10.00 against 9.99. Unparseable text gives false.
            return new BigDecimal(info.amount).compareTo(orderAmount) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
