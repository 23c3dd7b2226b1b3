/*
 * Describes a switch-payment-account choice as an IPayChooser with fixed answers: it is always
 * usable and carries no coupon, description, label, icon URL or verify policies. It shows a
 * bundled icon and a hard-coded title.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class SwitchAccountInfo implements IPayChooser {
    @Override
    public boolean isUsable() {
        return true;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return false;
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
        return null;
    }

    @Override
    public String getDesp() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_switch_account;
    }

    @Override
    public String getTitle() {
        // Unlike the other choices here, the title is a literal rather than a string resource, so
        // it is not looked up through LogicUtil.
        return "切换付款账号支付";
    }
}
