/*
 * Gson-mapped model for the Alipay option, shown to payment-method pickers through IPayChooser.
 * The msg and useable fields drive getDesp and isUsable, while the remaining interface methods
 * return a fixed icon, a resource-based title, or null. The two unionx URL fields are only carried
 * as data; no method here reads them.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class AliPayInfo implements IPayChooser {

    @SerializedName("fold")
    public boolean fold;
    @SerializedName("msg")
    public String msg;
    @SerializedName("useable")
    public String useable;
    @SerializedName("unionxOrderUrl")
    public String unionxOrderUrl;
    @SerializedName("unionxQueryOrderStateUrl")
    public String unionxQueryOrderStateUrl;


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
        return R.drawable.epaysdk_icon_alipay;
    }

    @Override
    public String getIconUrl() {
        return null;
    }



    /**
     * Tries the localized string resource first and falls back to a hardcoded literal when the
     * lookup yields null or an empty string.
     */
    @Override
    public String getTitle() {
        String res = LogicUtil.getStringByRes(R.string.epaysdk_pay_alipay);
        if (!TextUtils.isEmpty(res)) {
            return res;
        } else {
            return "支付宝";
        }
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    /**
     * True only when useable is exactly "USEABLE"; a null field or different casing gives false.
     */
    @Override
    public boolean isUsable() {
        return "USEABLE".equals(useable);
    }


}
