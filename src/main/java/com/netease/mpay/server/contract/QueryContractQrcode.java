/*
 * Polls the QR code contract query endpoint for one QR code, identified by qrcodeUid, together
 * with device id, user id and token. parseResponse delegates to parseQueryResult, which returns
 * the two status codes from the reply as an IntPairResp without interpreting them.
 */
package com.netease.mpay.server.contract;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.IntPairResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryContractQrcode extends ApiRequest<IntPairResp> {

	String deviceId;
	String userId;
	String token;
	String qrcodeUid;

	public QueryContractQrcode(String deviceId, String userId, String token, String qrcodeUid) {
		super(0, "/api/qrcode/contract/query");
		this.deviceId = deviceId;
		this.userId = userId;
		this.token = token;
		this.qrcodeUid = qrcodeUid;
	}

	protected IntPairResp parseQueryResult(Context context, JSONObject resp) throws JSONException {
		// Both fields are read with optInt and passed on in a fixed order: qrcode_status first,
		// then sign_status.
		return new IntPairResp(optInt(resp, "qrcode_status"), optInt(resp, "sign_status"));
	}

	@Override
	public ArrayList<RequestParam> buildParams(Context context) {
		ArrayList<RequestParam> params = new ArrayList<RequestParam>();
		params.add(new StringParam("device_id", deviceId));
		params.add(new StringParam("user_id", userId));
		params.add(new StringParam("token", token));
		// qrcodeUid is expected to be the uid from a PairCredential returned by an apply request.
		params.add(new StringParam("qrcode_uid", qrcodeUid));
		return params;
	}

    @Override
    protected IntPairResp parseResponse(Context context, JSONObject resp) throws JSONException {
        return parseQueryResult(context, resp);
    }
}
