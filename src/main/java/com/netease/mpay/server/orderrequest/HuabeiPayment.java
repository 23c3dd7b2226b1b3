/*
 * Starts a payment for an order with pay_method "huabei" and returns the order's alipay_params
 * string wrapped in a TokenResp. The user id and token come from the constructor, while the game
 * and order ids form the path. parseResponse only forwards to parseResult.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.api.EcardVerifyCallback;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class HuabeiPayment extends ApiRequest implements EcardVerifyCallback {
    String userId;
    String token;
    public HuabeiPayment(String gameId, String userId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments");
        this.userId = userId;
        this.token = token;
    }

    protected TokenResp parseResult(Context context, JSONObject jsonResp) {
        JSONObject order = getJSONObject(jsonResp, "order");
        return new TokenResp(optString(order, "alipay_params"));
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> array = new ArrayList<RequestParam>();
        // pay_method is the only fixed value in the request. TenpayPayment sends the same three
        // keys with "tenpay" instead.
        array.add(new StringParam("pay_method", "huabei"));
        array.add(new StringParam("id", userId));
        array.add(new StringParam("token", token));
        return array;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject jsonResp) {
        return parseResult(context, jsonResp);
    }
}
