/*
 * Requests TikTok pay parameters for a game order and hands back the server's pay_params object as
 * a JsonResp. Besides the id, token and package name, the form carries three values read from the
 * DouYinProxy singleton when the parameters are built.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.JsonResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class TikTokPayRequest extends ApiRequest {

    String orderId;
    String token;
    String packageName;

    public TikTokPayRequest(String gameId, String userId, String token, String orderId, String packageName) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments");
        this.orderId = userId;
        this.token = token;
        this.packageName = packageName;
    }

    protected JsonResp parseResponse(Context context, JSONObject jsonObject) {
        // optJSONObject returns null when pay_params is missing or not an object, and that null is
        // passed on inside the JsonResp rather than raising an error.
        JSONObject payParams = jsonObject.optJSONObject("pay_params");
        return new JsonResp(payParams);
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("id", orderId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("package_name", packageName));
        params.add(new StringParam("pay_method", "tiktokpay_v2"));
        // These values are fetched at build time, not in the constructor, so each build reflects
        // the proxy's state at that moment; the package type is sent as decimal text.
        params.add(new StringParam("risk_info", DouYinProxy.getInst().getCloudRiskInfo()));
        params.add(new StringParam("osdk_pkg_type", String.valueOf(DouYinProxy.getInst().getOsdkPkgType())));
        params.add(new StringParam("tiktok_open_id", DouYinProxy.getInst().getDouyinOpenId()));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
