/*
 * Starts a yunshanfu payment for an order by sending the user id and token, and returns the
 * order's pay_data string wrapped in a TokenResp. parseResponse only forwards to parseResult.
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

public class YunshanfuPayment extends ApiRequest implements EcardVerifyCallback {
	String userId;
	String token;
    public YunshanfuPayment(String gameId, String userId, String token,
                            String orderId) {
        // The channel is named by the path segment /payments/yunshanfu, so unlike HuabeiPayment no
        // pay_method parameter is sent.
        super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/yunshanfu");
    	this.userId = userId;
    	this.token = token;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> array = new ArrayList<RequestParam>();
        array.add(new StringParam("id", userId));
        array.add(new StringParam("token", token));
        return array;
    }

	protected TokenResp parseResult(Context context, JSONObject jsonResp) {
		JSONObject order = getJSONObject(jsonResp, "order");
		// pay_data is the only order field read, and the other keys of the order object are
		// ignored.
		return new TokenResp(optString(order, "pay_data"));
	}

	@Override
	protected Object parseResponse(Context context, JSONObject jsonResp) {
		return parseResult(context, jsonResp);
	}
}
