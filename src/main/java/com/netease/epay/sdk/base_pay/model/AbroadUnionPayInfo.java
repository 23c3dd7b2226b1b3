/*
 * Gson-mapped model for the overseas UnionPay option, exposed to payment-method pickers through
 * IPayChooser. Fields are filled from JSON by their SerializedName keys, and the interface methods
 * either return the server message or fixed values for icon, title and label.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class AbroadUnionPayInfo implements IPayChooser {

    @SerializedName("bankId")
    public String bankId;
    @SerializedName("fold")
    public boolean fold;
    @SerializedName("msg")
    public String msg;
    /**
     * Raw status string from the server, read only by isUsable.
     */
    @SerializedName("useable")
    public String useable;

    @Override
    public String getDesp() {
        return msg;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return false;
    }

    @Override
    public String getCouponInfo() {
        return null;
    }

    @Override
    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_union_abroad_pay;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return "银联在线支付";
    }

    @Override
    public String getLabel() {
        return "仅支持海外银行卡";
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    /**
     * Case-sensitive match against the literal, so null, an empty string or any other spelling
     * makes the option unusable.
     */
    @Override
    public boolean isUsable() {
        return "USEABLE".equals(useable);
    }


}
