/*
 * Read-only view of a selectable payment option: its display text and icon, whether it is usable,
 * its coupon details and its verification policies.
 */
package com.netease.epay.sdk.base.model;

import java.util.ArrayList;

public interface IPayChooser {
    String getTitle();

    String getDesp();

    String getIconUrl();

    int getIconDefaultRes();

    boolean isUsable();

    String getCouponInfo();

    boolean passwordFreePaymentLimitCoupon();

    String getLabel();

    ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy();
}
