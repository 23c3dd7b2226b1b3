/*
 * Asks the contract query endpoint whether the user has signed, sending device id, user id and
 * token. parseResponse delegates to parseQueryResult, which reduces the reply to a BooleanResp.
 */
package com.netease.mpay.server.contract;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.BooleanResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryContract extends ApiRequest<BooleanResp> {
	String deviceId;
    String userId;
	String token;

	public QueryContract(String deviceId, String userId, String token) {
		super(0, "/api/contract/query");
		this.deviceId = deviceId;
        this.userId = userId;
		this.token = token;
	}

	protected BooleanResp parseQueryResult(Context context, JSONObject resp) throws JSONException {
		// Only an is_sign value of exactly 1 counts as signed; 0, 2 or any other integer gives
		// false.
		return new BooleanResp(1 == getInt(resp, "is_sign"));
	}

	@Override
	public ArrayList<RequestParam> buildParams(Context context) {
		ArrayList<RequestParam> params = new ArrayList<RequestParam>();
		params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
		params.add(new StringParam("token", token));
		return params;
	}

    @Override
    protected BooleanResp parseResponse(Context context, JSONObject resp) throws JSONException {
        return parseQueryResult(context, resp);
    }
}
