/*
 * Gives the cashier's server-fed pay methods their shared IPayChooser behaviour by returning the
 * fields as they are; subclasses add only getTitle and getIconDefaultRes. The class is
 * package-private, so only model classes of this package extend it.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;

import java.util.ArrayList;

/**
 * What the cashier's pay methods share as the server sends them: a usable flag, a note, an icon,
 * a coupon line and the verify policies of the method.
 */
abstract class BasePayChooser implements IPayChooser {
    public boolean isUseable;
    public String note;
    public String iconUrl;
    public String couponInfo;
    public String label;
    public boolean passwordFreePaymentLimit;
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

    /**
     * The note is returned whether or not the method is usable, unlike BalanceInfo and PayCard,
     * which show their msg only when the method is unusable.
     */
    @Override
    public String getDesp() {
        return note;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public boolean isUsable() {
        return isUseable;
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
}
