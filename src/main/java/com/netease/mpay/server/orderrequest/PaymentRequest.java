/*
 * Asks for the pay page of an order with the user's id and token, and reads the reply's order
 * object into a PairResp.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.PairResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Starts a link payment of an order: the reply carries the pay page URL and the pattern of the
 * redirect that ends it (PairResp first and second).
 */
public abstract class PaymentRequest extends ApiRequest {

    String userId;
    String token;

    public PaymentRequest(String gameId, String userId, String token, String orderId) {
        // ServerClient sends method 0 as a GET. gameId and orderId go into the path as given,
        // without encoding: "g" and "o" give "/games/g/orders/o/payments".
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments");
        this.userId = userId;
        this.token = token;
    }

    protected PairResp parseResponse(Context context, JSONObject jsonObject) {
        // pay_url is read with getString and redirect_regex with optString, so only the pay URL is
        // read as required.
        JSONObject order = getJsonObject(jsonObject, "order");
        return new PairResp(getString(order, "pay_url"), optString(order, "redirect_regex"));
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("id", userId));
        params.add(new StringParam("token", token));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
