/*
 * Fetches an order's current state for a user and copies its status, reason, pay amount and repay
 * flag into an EcardStatusResp. It reads the same order fields as OneStepPayment's reply, plus
 * pay_amount. The user id and token go in as parameters.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.EcardStatusResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderStatus extends ApiRequest
{
	String userId;
	String token;
	public OrderStatus(String gameId, String userId, String token, String orderId)
	{
		// The ".json" suffix is appended directly to the order id, so order "o9" in game "g1"
		// requests /games/g1/orders/o9.json.
		super(0, "/games/"+gameId+"/orders/"+orderId+".json");
		this.userId = userId;
		this.token = token;
	}
	
	/**
	 * 解析返回的订单的状态
	 */
	protected EcardStatusResp parseResult(Context context, JSONObject jsonResp) {
		EcardStatusResp ret = new EcardStatusResp();
		JSONObject order = getJSONObject(jsonResp, "order");
		ret.status = optInt(order, "status");
		ret.reason = optString(order, "reason");
		ret.payAmount = optString(order, "pay_amount");
		// A need_repay value of exactly 1 is the only one that sets needRepay.
		ret.needRepay = (1==optInt(order, "need_repay"));
		return ret;
	}

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> array = new ArrayList<RequestParam>();
        array.add(new StringParam("id", userId));
        array.add(new StringParam("token", token));
        return array;
    }

	@Override
	protected Object parseResponse(Context context, JSONObject jsonResp) {
		return parseResult(context, jsonResp);
	}
}
