/*
 * Posts a sign-pay request for one order of one game. The game id and order id go only into the
 * endpoint path and are not stored. The body carries the account id under the key "id", plus the
 * token. The reply is parsed to a Void result.
 */
package com.netease.mpay.server.contract;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignPay extends ApiRequest<Void> {
	String accountId;
	String token;

	public SignPay(String gameId, String accountId, String token, String orderId) {
		// The path is built by plain concatenation: gameId "g1" and orderId "o9" give
		// "/games/g1/orders/o9/payments/signpay".
		super(1, "/games/" + gameId + "/orders/" + orderId + "/payments/signpay");
		this.accountId = accountId;
		this.token = token;
	}

	/**
	 * The reply's content is not read; parseResponse always returns null.
	 */
	protected Void parseResult(Context context, JSONObject resp) throws JSONException {
		return null;

	}

	@Override
	public ArrayList<RequestParam> buildParams(Context context) {
		ArrayList<RequestParam> params = new ArrayList<RequestParam>();
		params.add(new StringParam("id", accountId));
		params.add(new StringParam("token", token));

		return params;
	}

	@Override
	protected Void parseResponse(Context context, JSONObject object) throws JSONException {
		return parseResult(context, object);
	}

}
