/*
 * Submits an authorization code for a user's real-name check and reads back the result. getParams
 * sends the device id, user id, token, app id and auth code. parseResponse passes the reply to
 * parseAlipayVerifyResult, which copies the masked name, masked ID number, ID region, real-name
 * type, need_aas flag and a verify ticket into an AlipayVerifyResponse.
 */
package com.netease.mpay.server.realname;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.AlipayVerifyResponse;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝实名校验
 */
public class AlipayVerifyRequest extends ApiRequest {

    String deviceId;
    String userId;
    String token;
    String authCode;
    String appId;

    /**
     * The argument order differs from the field order: appId comes before authCode, so callers
     * must pass them in that order.
     */
    public AlipayVerifyRequest(String deviceId, String userId, String token, String appId, String authCode) {
        super(1, "/api/users/realname/verify_by_alipay");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.appId = appId;
        this.authCode = authCode;
    }

    protected AlipayVerifyResponse parseAlipayVerifyResult(Context context, JSONObject jsonObject) throws JSONException {
        AlipayVerifyResponse ret = new AlipayVerifyResponse();
        // getString throws JSONException when a key is missing, so every field except need_aas is
        // required, and the whole parse fails instead of giving a partial result.
        ret.realnameType = jsonObject.getString("realname_type");
        // optBoolean yields false when need_aas is absent or not a boolean.
        ret.needAas = jsonObject.optBoolean("need_aas");
        ret.maskRealname = jsonObject.getString("mask_realname");
        ret.idRegion = jsonObject.getString("id_region");
        ret.maskIdNum = jsonObject.getString("mask_id_num");
        ret.verifyTicket = jsonObject.getString("verify_ticket");

        return ret;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("app_id", appId));
        params.add(new StringParam("auth_code", authCode));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        return parseAlipayVerifyResult(context, jsonObject);
    }
}
