/*
 * Requests Douyin pay parameters for an existing game order and maps them onto a
 * DouyinOrderResponse. The game id and order id form the request path, buildRequestParams sends
 * the fixed pay_method douyinpay with the id and token, and parseResult delegates to
 * parseResponse.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.api.EcardVerifyCallback;
import com.netease.mpay.server.response.DouyinOrderResponse;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class DouyinPayRequest extends ApiRequest implements EcardVerifyCallback {

    String orderId;
    String token;

    public DouyinPayRequest(String gameId, String userId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments");
        this.orderId = userId;
        this.token = token;
    }

    protected DouyinOrderResponse parseResponse(Context context, JSONObject jsonObject) {
        JSONObject order = getJsonObject(jsonObject, "order");
        // The fields sit two levels deep, under order and then douyinpay_params; each one is read
        // as an optional string and copied unchanged, so a missing key leaves the matching
        // response field with whatever optString yields rather than stopping the parse.
        JSONObject params = getJsonObject(order, "douyinpay_params");
        DouyinOrderResponse result = new DouyinOrderResponse();
        result.appId = optString(params, "appid");
        result.partnerId = optString(params, "partnerid");
        result.prepayId = optString(params, "prepayid");
        result.packageValue = optString(params, "package");
        result.nonceStr = optString(params, "noncestr");
        result.timestamp = optString(params, "timestamp");
        result.sign = optString(params, "sign");
        return result;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("pay_method", "douyinpay"));
        params.add(new StringParam("id", orderId));
        params.add(new StringParam("token", token));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
