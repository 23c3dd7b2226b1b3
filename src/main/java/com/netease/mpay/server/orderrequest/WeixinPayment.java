/*
 * Creates a weixinpay payment for an order and turns the reply into one of two response types
 * chosen by its trade_type. The request sends the user id, the token and whether the client
 * supports the SDK flow. The reply then yields either an H5 pay page or a set of SDK parameters,
 * and any other type is reported as a server error.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.api.EcardVerifyCallback;
import com.netease.mpay.server.response.TaggedPairResp;
import com.netease.mpay.server.response.TypedResp;
import com.netease.mpay.server.response.WechatPayResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayment extends ApiRequest implements EcardVerifyCallback
{
	String userId;
	String token;
    boolean supportSdk;
	public WeixinPayment(String gameId, String userId, String token, String orderId, boolean supportSdk)
	{
		super(1, "/games/"+gameId+"/orders/"+orderId+"/payments/weixinpay");
		this.userId = userId;
		this.token = token;
        this.supportSdk = supportSdk;
	}
	
	/**
	 * 解析返回的微信支付相关信息
	 */
	protected TypedResp parseResult(Context context, JSONObject jsonResp) throws JSONException {
		// trade_type 2 gives a TaggedPairResp of h5_params pay_url and deeplink_pattern. Type 4
		// gives a WechatPayResp built from seven sdk_params strings in the constructor's order.
		// Any other value, such as 3, throws a JSONException carrying the localized server error
		// text.
		int tradeType = getInt(jsonResp, "trade_type");
		if (2 == tradeType) {
			JSONObject params = getJSONObject(jsonResp, "h5_params");
			return new TaggedPairResp(getString(params, "pay_url"), getString(params, "deeplink_pattern"));
		} else if (4 == tradeType) {
			JSONObject params = getJSONObject(jsonResp, "sdk_params");
			return new WechatPayResp(getString(params, "app_id"),
					getString(params, "partner_id"),
					getString(params, "prepay_id"),
					getString(params, "package_value"),
					getString(params, "nonce_str"),
					getString(params, "time_stamp"),
					getString(params, "sign"));
		} else {
			throw new JSONException(PluginHelper.getText(context, R.string.netease_mpay__network_err_server));
		}
	}

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> array = new ArrayList<RequestParam>();
        array.add(new StringParam("id", userId));
        array.add(new StringParam("token", token));
        // The flag is sent as the string "1" or "0", so a client without SDK support still sends
        // the parameter, with the value "0".
        array.add(new StringParam("support_sdk", supportSdk ? "1" : "0"));
        return array;
    }

	@Override
	protected Object parseResponse(Context context, JSONObject jsonResp) throws JSONException {
		return parseResult(context, jsonResp);
	}
}
