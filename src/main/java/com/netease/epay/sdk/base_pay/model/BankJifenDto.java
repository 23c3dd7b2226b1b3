/*
 * Holds a card's jifen offer. PayConstants.getDiscountAmount adds deductionAmount when isMark is
 * set, and toJson puts the choice into JSON.
 */
package com.netease.epay.sdk.base_pay.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank points a card may pay part of the order with.
 */
public class BankJifenDto {
    public String useable;
    public boolean isMark;
    public String deductionAmount;
    public String deductionDesc;
    public String jifenId;

    public boolean isUseable() {
        return "USEABLE".equals(useable);
    }

    public String getDeductionDesc() {
        if (!TextUtils.isEmpty(deductionDesc)) {
            return deductionDesc;
        }
        // Without server text, a description is built: for example, 2.00 gives 积分抵扣2.00元. With
        // both texts empty, the result is null.
        return TextUtils.isEmpty(deductionAmount) ? null : "积分抵扣" + deductionAmount + "元";
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null jifenId or deductionAmount leaves its key out, since org.json's put removes a
            // key given a null value.
            json.put("jifenId", jifenId);
            json.put("isMark", isMark);
            json.put("deductionAmount", deductionAmount);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
