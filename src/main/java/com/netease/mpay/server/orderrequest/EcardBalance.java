/*
 * Asks the server for the balance tied to one order for one user and turns the JSON reply into a
 * PayChannelResp. The user id and token are sent as request parameters, and the game and order ids
 * go into the path. parseResponse hands the reply straight to parseResult.
 */
package com.netease.mpay.server.orderrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.PayChannelResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class EcardBalance extends ApiRequest
{
	String userId;
	String token;
	public EcardBalance(String gameId, String userId, String token, String orderId)
	{
		// The ids are joined into the path as given, so game "g1" and order "o9" request
		// /games/g1/orders/o9/user_ecard_balance.
		super(0, "/games/"+gameId+"/orders/"+orderId+"/user_ecard_balance");
		this.userId = userId;
		this.token = token;
	}
	
	/**
	 * 解析返回的订单的Ecard的状态
	 */
	protected PayChannelResp parseResult(Context context, JSONObject jsonResp) {
		// Each field falls back to a default when its key is missing: -1 for balance, false for
		// ecard_insufficient and an empty string for name and description.
		PayChannelResp ret = new PayChannelResp();
		ret.channelId = intOrDefault(jsonResp, "balance", -1);
		ret.flag =  booleanOrDefault(jsonResp, "ecard_insufficient", false);
		ret.channelName = optString(jsonResp, "deposite_url");
		ret.payUrl = stringOrDefault(jsonResp, "name", "");
		ret.extra = stringOrDefault(jsonResp, "description", "");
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
