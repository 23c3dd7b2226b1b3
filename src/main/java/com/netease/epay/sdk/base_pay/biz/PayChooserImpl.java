/*
 * Placeholder IPayChooser whose getters return null or false, except for a default bank icon.
 * newInstance creates one. PayTableShowConfigHelper.getCurrentSelectedPayment treats it like a
 * null chooser and falls back to the balance or the first card.
 */
package com.netease.epay.sdk.base_pay.biz;

import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.R;

import java.util.ArrayList;

public class PayChooserImpl implements IPayChooser {

    @Override
    public String getTitle() {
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
        return R.drawable.epaysdk_icon_bankdefault;
    }

    @Override
    public boolean isUsable() {
        // Always reports not usable, so callers that check isUsable will not treat it as a
        // selectable method.
        return false;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return null;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return false;
    }

    @Override
    public String getCouponInfo() {
        return null;
    }

    public static IPayChooser newInstance(){
        return new PayChooserImpl();
    }
}
