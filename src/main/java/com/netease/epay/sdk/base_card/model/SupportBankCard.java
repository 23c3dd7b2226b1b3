/*
 * One card type of a bank, with ids, style, icon, maintenance, default-selection and gate-sign
 * flags, plus an optional coupon and agreement. The label helpers map cardType "debit" to the
 * savings-card label and any other value, null included, to the credit-card label. toJSONObject
 * writes bankId rather than originBankId and leaves out a null coupon or agreement.
 */
package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

public class SupportBankCard {
    public String bankId;
    public String originBankId;
    public String bankName;
    public String cardType;
    public String bankStyleId;
    public String iconUrl;
    public boolean maintain;
    public boolean defaultSelect;
    public boolean supportGateSign;
    public SupportCouponInfo couponInfo;
    public SignAgreementInfo agreementInfo;

    public String getBankTypeName() {
        if ("debit".equals(cardType)) {
            return "储蓄卡";
        } else {
            return "信用卡";
        }
    }

    /**
     * Always returns the label opposite to getBankTypeName, so a null or unknown cardType gives
     * the savings-card label.
     */
    public String getChangeCardType() {
        if ("debit".equals(cardType)) {
            return "信用卡";
        } else {
            return "储蓄卡";
        }
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        LogicUtil.jsonPut(jsonObject, "bankId", bankId);
        LogicUtil.jsonPut(jsonObject, "bankName", bankName);
        LogicUtil.jsonPut(jsonObject, "cardType", cardType);
        LogicUtil.jsonPut(jsonObject, "bankStyleId", bankStyleId);
        LogicUtil.jsonPut(jsonObject, "iconUrl", iconUrl);
        LogicUtil.jsonPut(jsonObject, "maintain", maintain);
        LogicUtil.jsonPut(jsonObject, "defaultSelect", defaultSelect);
        LogicUtil.jsonPut(jsonObject, "supportGateSign", supportGateSign);
        if (agreementInfo != null) {
            LogicUtil.jsonPut(jsonObject, "agreementInfo", agreementInfo.toJSONObject());
        }
        if (couponInfo != null) {
            LogicUtil.jsonPut(jsonObject, "couponInfo", couponInfo.toJSONObject());
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    /**
     * Rewrites a scheme-relative "//" URL in place to "https:"; toJSONObject reads the raw field,
     * so it only sees the prefixed URL after this has been called.
     */
    public String getIconUrl() {
        if (iconUrl != null && iconUrl.startsWith("//")) {
            iconUrl = "https:" + iconUrl;
        }
        return iconUrl;
    }
}
