/*
 * Describes the UnionPay choice as an IPayChooser filled from JSON by Gson under the serialized
 * names useable, msg, advertising and fold. Usability and description come from useable and msg,
 * while coupon, label, icon URL and verify policies are always null.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class UnionPayInfo implements IPayChooser{
    @SerializedName("useable")
    public String useable;
    @SerializedName("msg")
    public String msg;

    @SerializedName("advertising")
    public String advertising;
    @SerializedName("fold")
    public boolean fold;


    @Override
    public boolean isUsable() {
        // Uses the same exact "USEABLE" check as the new-card choice; null or any other text,
        // including a different letter case, means unusable.
        return "USEABLE".equals(useable);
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
        return msg;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_union;
    }

    @Override
    public String getTitle() {
        String title = LogicUtil.getStringByRes(R.string.epaysdk_pay_union_title);
        // Falls back to a fixed literal when the resource lookup returns null or an empty string,
        // so the title returned is never empty.
        return TextUtils.isEmpty(title)?"银联":title;
    }
}
