/*
 * Builds the request that asks the server for Alipay payment data on an existing game order and
 * turns the reply into a TokenResp. The constructor puts the game id and order id into the request
 * path, buildRequestParams supplies the form fields, and parseResult hands the reply to
 * parseResponse.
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

public class AlipayPaymentRequest extends ApiRequest implements EcardVerifyCallback {

    String orderId;
    String token;

    public AlipayPaymentRequest(String gameId, String userId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments");
        this.orderId = userId;
        this.token = token;
    }

    protected TokenResp parseResponse(Context context, JSONObject jsonObject) {
        JSONObject order = getJsonObject(jsonObject, "order");
        // Only the alipay_params string inside the reply's order object is kept; it is wrapped
        // unchanged in a TokenResp, so the caller gets back exactly the string the server
        // produced.
        return new TokenResp(optString(order, "alipay_params"));
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("pay_method", "alipay"));
        params.add(new StringParam("id", orderId));
        params.add(new StringParam("token", token));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
