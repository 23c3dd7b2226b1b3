/*
 * Fetches the parameters needed to start binding a card through epay and collects them in an
 * OkResp. The constructor fixes the endpoint and keeps the device id, token and optional coupon
 * id; buildRequestParams turns them into form fields, and parseResult hands the reply's
 * bind_card_params object to parseResponse for field-by-field copying.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.OkResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class EpayBindCardRequest extends ApiRequest {

    String deviceId;
    String token;
    String couponId;

    public EpayBindCardRequest(String gameId, String deviceId, String token, String couponId) {
        super(1, "/api/users/epay_bind_card");
        this.deviceId = deviceId;
        this.token = token;
        this.couponId = couponId;
    }

    protected OkResp parseResponse(Context context, JSONObject jsonObject) {
        // Each string field is copied under a renamed key, for example clientLoginId into loginId
        // and appPlatformId into platformId; the two timestamps, platformSignExpireTime and
        // clientTimeStamp, are read as long values.
        JSONObject bind_card_params = getJsonObject(jsonObject, "bind_card_params");
        OkResp okResp = new OkResp();
        okResp.accountType = optString(bind_card_params, "accountType");
        okResp.loginId = optString(bind_card_params, "clientLoginId");
        okResp.loginToken = optString(bind_card_params, "clientLoginToken");
        okResp.accountId = optString(bind_card_params, "accountId");
        okResp.platformSign = optString(bind_card_params, "platformSign");
        okResp.platformId = optString(bind_card_params, "appPlatformId");
        okResp.orderPlatformId = optString(bind_card_params, "orderPlatformId");
        okResp.platformSignExpireTime = getLong(bind_card_params, "platformSignExpireTime");
        okResp.platformTimestamp = getLong(bind_card_params, "clientTimeStamp");
        okResp.bizParamInfo = optString(bind_card_params, "bizParamInfo");
        return okResp;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("token", token));
        // The coupon id is sent only when non-empty, so a null or "" coupon leaves the field out.
        if (!TextUtils.isEmpty(couponId)) {
            params.add(new StringParam("coupon_id", couponId));
        }
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
