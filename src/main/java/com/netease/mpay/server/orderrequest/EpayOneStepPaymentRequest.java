/*
 * Requests the epay parameters for paying a game order in one step and gathers them in an
 * EmptyResp. The game id and order id are placed in the one_step_payment path, the form sends the
 * id and token, and parseResult passes the reply to parseResponse.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.api.EcardVerifyCallback;
import com.netease.mpay.server.response.EmptyResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class EpayOneStepPaymentRequest extends ApiRequest implements EcardVerifyCallback {

    String orderId;
    String token;

    public EpayOneStepPaymentRequest(String gameId, String userId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments/epay/one_step_payment");
        this.orderId = userId;
        this.token = token;
    }

    protected EmptyResp parseResponse(Context context, JSONObject jsonObject) {
        // Unlike the bind-card reply, epay_params sits at the top level of the reply; besides the
        // login and signing fields it also carries epayClientId and clientOrderId.
        JSONObject params = getJsonObject(jsonObject, "epay_params");
        EmptyResp okResp = new EmptyResp();
        okResp.accountType = optString(params, "accountType");
        okResp.loginId = optString(params, "clientLoginId");
        okResp.loginToken = optString(params, "clientLoginToken");
        okResp.epayClientId = optString(params, "epayClientId");
        okResp.accountId = optString(params, "accountId");
        okResp.platformSign = optString(params, "platformSign");
        okResp.platformId = optString(params, "appPlatformId");
        okResp.orderPlatformId = optString(params, "orderPlatformId");
        // The sign expiry and client timestamp are the only values read as long; every other field
        // is copied as an optional string under a renamed key, such as clientLoginToken into
        // loginToken.
        okResp.platformSignExpireTime = getLong(params, "platformSignExpireTime");
        okResp.platformTimestamp = getLong(params, "clientTimeStamp");
        okResp.clientOrderId = optString(params, "clientOrderId");
        okResp.bizParamInfo = optString(params, "bizParamInfo");
        return okResp;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("id", orderId));
        params.add(new StringParam("token", token));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
