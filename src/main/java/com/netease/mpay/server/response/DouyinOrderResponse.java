/*
 * Stores the prepay fields from the order reply; getOrderInfo renders them as one JSON string
 * under the lower-case keys the pay SDK reads.
 */
package com.netease.mpay.server.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prepay fields of a Douyin payment; getOrderInfo packs them as the pay SDK takes them.
 */
public class DouyinOrderResponse extends BaseResponse {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timestamp;
    public String sign;

    /**
     * A null field is left out of the JSON, because JSONObject.put removes the key for a null
     * value; a JSONException turns the whole result into an empty string.
     */
    public String getOrderInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("appid", appId);
            info.put("partnerid", partnerId);
            info.put("prepayid", prepayId);
            info.put("package", packageValue);
            info.put("noncestr", nonceStr);
            info.put("timestamp", timestamp);
            info.put("sign", sign);
        } catch (JSONException e) {
            return "";
        }
        return info.toString();
    }
}
