/*
 * Abstract Gson-mapped base for split-payment options, sharing msg, usable and redirectUrl across
 * subclasses. It does not implement getTitle, so each concrete subclass must supply it, and may
 * override the neutral defaults below.
 */
package com.netease.epay.sdk.base_pay.model;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;

import java.util.ArrayList;

public abstract class BaseSplitInfo implements IPayChooser {
    @SerializedName("msg")
    public String msg;
    @SerializedName("usable")
    public String usable;
    @SerializedName("redirectUrl")
    public String redirectUrl;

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

    /**
     * Zero means no default icon resource, unless a subclass overrides this.
     */
    @Override
    public int getIconDefaultRes() {
        return 0;
    }

    @Override
    public String getIconUrl() {
        return null;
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
     * The JSON key is "usable", but the expected value is still the literal "USEABLE"; anything
     * else, including null, is unusable.
     */
    @Override
    public boolean isUsable() {
        return "USEABLE".equals(usable);
    }
}
