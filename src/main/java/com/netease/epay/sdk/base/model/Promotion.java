/*
 * Holds one promotion or coupon as parsed string fields and turns its amount into a BigDecimal.
 */
package com.netease.epay.sdk.base.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.math.BigDecimal;

public class Promotion {

    public static final String RANDOM = "RANDOM";

    public String promotionName;  //优惠名称
    public String promotionAmount;  //优惠金额
    public String promotionType;  //优惠类型
    public String promotionId;  //优惠ID
    public String msg; //优惠信息提示
    public String deadline; //截止时间
    public String tag;  //标签
    public String showMsg;  //显示优惠信息1
    public String showCouponMsg;  //显示优惠信息2
    public boolean passwordFreePaymentLimit;  //是否限制小额免密
    public String couponDesc;
    public boolean isMark;


    //是否是随机立减
    public boolean isRandom() {
        return TextUtils.equals(RANDOM, promotionType);
    }

    public BigDecimal getAmount() {

        BigDecimal bigDecimal = new BigDecimal("0.00");

        // Random-discount promotions always yield 0.00, whatever promotionAmount holds.
        if(isRandom()) {
            return bigDecimal;
        }

        // A null or non-numeric amount, such as "abc", is reported under code EP0132, and the 0.00
        // default is returned instead.
        try {
            bigDecimal = new BigDecimal(promotionAmount);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0132");
        }

        return bigDecimal;
    }
}
