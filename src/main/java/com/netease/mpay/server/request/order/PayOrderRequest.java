/*
 * Creates an order's wallet payment: the path carries the game and order ids, the form the user id
 * and token, and parseResponse hands the reply's epay object to readEpayCredentials. That static
 * reader is package-visible, so OrderInitRequest's sub-method parser fills its ErrorResp from the
 * same fields.
 */
package com.netease.mpay.server.request.order;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.BaseResponse2;
import com.netease.mpay.server.response.PayResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Creates the wallet payment of an order and returns the credentials the wallet SDK starts with.
 */
public class PayOrderRequest extends ApiRequest {

    String userId;
    String token;

    public PayOrderRequest(String gameId, String userId, String token, String orderId) {
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/epay");
        this.userId = userId;
        this.token = token;
    }

    protected PayResp parseResponse(Context context, JSONObject jsonObject) {
        PayResp resp = new PayResp();
        // The epay object is fetched with getJsonObject here, while OrderInitRequest reads it with
        // optJsonObject and skips it when absent.
        readEpayCredentials(getJsonObject(jsonObject, "epay"), resp);
        return resp;
    }

    /**
     * Fills the wallet credentials of a reply ("epay" object) into the response.
     */
    static void readEpayCredentials(JSONObject epay, BaseResponse2 resp) {
        // Reads with org.json's own opt methods, so a missing string field becomes an empty string
        // and a missing timestamp becomes 0, and a missing field never throws; the two timestamps
        // are read as longs.
        resp.orderId = epay.optString("order_id");
        resp.accountType = epay.optString("account_type");
        resp.loginId = epay.optString("login_id");
        resp.loginToken = epay.optString("login_token");
        resp.loginKey = epay.optString("login_key");
        resp.accountId = epay.optString("account_id");
        resp.platformId = epay.optString("platform_id");
        resp.platformTimestamp = epay.optLong("platform_timestamp");
        resp.platformSign = epay.optString("platform_sign");
        resp.sessionId = epay.optString("session_id");
        resp.sessionTimestamp = epay.optLong("session_timestamp");
        resp.bizParamInfo = epay.optString("biz_param_info");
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
