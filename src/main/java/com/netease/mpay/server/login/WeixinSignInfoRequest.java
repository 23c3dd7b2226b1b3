/*
 * Fetches signing data for WeChat QR login. buildParams sends the device id and login app id.
 * parseResult copies sign, nonce_str and timestamp into a WeixinSignInfoResp.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.WeixinSignInfoResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class WeixinSignInfoRequest extends ApiRequest {
    String deviceId;
    String loginAppId;

    public WeixinSignInfoRequest(String deviceId, String loginAppId) {
        super(0, "/api/users/login/weixinqr/get_sign_info");

        this.deviceId = deviceId;
        this.loginAppId = loginAppId;
    }

    protected WeixinSignInfoResp parseSignInfo(Context context, JSONObject data) {
        WeixinSignInfoResp weixinSignInfoResp = new WeixinSignInfoResp();
        // These fields are read with optString, while the other parsers in this package use
        // getString.
        weixinSignInfoResp.signature = optString(data, "sign");
        weixinSignInfoResp.nonceStr = optString(data, "nonce_str");
        // The timestamp is kept as a string, not converted to a number.
        weixinSignInfoResp.timestamp = optString(data, "timestamp");
        return weixinSignInfoResp;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("login_appid", loginAppId));
        return params;

    }

    @Override
    protected Object parseResult(Context context, JSONObject data) {
        return parseSignInfo(context, data);
    }
}
