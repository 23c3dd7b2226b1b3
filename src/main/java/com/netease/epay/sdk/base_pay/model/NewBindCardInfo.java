/*
 * Describes the "pay with a new card" choice as an IPayChooser. Usability comes from the useable
 * string, the description from msg, and the title and icon from bundled resources. Verify
 * policies, label and icon URL are always null.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class NewBindCardInfo implements IPayChooser {
    public String useable;
    public String msg;
    /**
     * Reported to callers unchanged through passwordFreePaymentLimitCoupon.
     */
    public boolean passwordFreePaymentLimit;
    public String couponInfo;

    @Override
    public boolean isUsable() {
        return isEnable();
    }

    public boolean isEnable() {
        // Matches only the exact, case-sensitive "USEABLE"; null or any other value, such as
        // "useable", makes the option unusable, and isUsable returns the same answer.
        return "USEABLE".equals(useable);
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return passwordFreePaymentLimit;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getCouponInfo() {
        return couponInfo;
    }

    @Override
    public String getDesp() {
        return msg;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_card_pay;
    }

    @Override
    public String getTitle() {
        return LogicUtil.getStringByRes(R.string.epaysdk_pay_with_new_card);
    }
}
