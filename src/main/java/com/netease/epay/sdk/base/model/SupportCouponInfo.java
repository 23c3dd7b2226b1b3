/*
 * Coupon data plus toJSONObject, which builds the coupon's JSON form from its four fields.
 */
package com.netease.epay.sdk.base.model;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A coupon a bank offers when paying with a new card: its kind (REALTIME promotion, VOUCHER,
 * HONGBAO red papers), id(s) and the text shown.
 */
public class SupportCouponInfo implements Serializable {
    public String id;
    public String couponType;
    public String amountDesc;
    public List<String> couponIdList;

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "id", id);
        LogicUtil.jsonPut(json, "couponType", couponType);
        LogicUtil.jsonPut(json, "amountDesc", amountDesc);
        // couponIdList is added only when it is present, as a JSON array in list order; a null
        // list leaves the key out.
        if (couponIdList != null) {
            LogicUtil.jsonPut(json, "couponIdList", new JSONArray(couponIdList));
        }
        return json;
    }
}
