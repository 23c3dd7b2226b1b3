/*
 * Checks an order's payment state: the game and order ids form the path, the user id and token are
 * the form, and the reply's order.paid flag becomes a BooleanResp.
 */
package com.netease.mpay.server.request.order;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.BooleanResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Asks whether an order has already been paid.
 */
public class OrderPaidRequest extends ApiRequest {

    String userId;
    String token;

    public OrderPaidRequest(String gameId, String userId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/paid");
        this.userId = userId;
        this.token = token;
    }

    protected BooleanResp parseResponse(Context context, JSONObject jsonObject) {
        // The flag is nested: the reply must hold an "order" object whose "paid" field is read,
        // not a top-level paid.
        JSONObject order = getJsonObject(jsonObject, "order");
        return new BooleanResp(getBoolean(order, "paid"));
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        // The user id goes out under "id".
        params.add(new StringParam("id", userId));
        params.add(new StringParam("token", token));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
