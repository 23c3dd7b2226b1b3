/*
 * Fetches the user's contract sign types from the contract info endpoint and turns them into an
 * ItemListResp. buildParams sends device id, user id and token. parseResponse delegates to
 * parseInfo, which walks the user_sign_types array in server order and builds one item per entry.
 */
package com.netease.mpay.server.contract;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.ItemListResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractInfo extends ApiRequest<ItemListResp> {
	String deviceId;
	String userId;
	String token;

	public ContractInfo(String deviceId, String userId, String token) {
		super(0, "/api/contract/info");
		this.deviceId = deviceId;
		this.userId = userId;
		this.token = token;
	}

	protected ItemListResp parseInfo(final Context context, JSONObject resp) throws JSONException {
		ItemListResp listResp = new ItemListResp();
		JSONArray user_sign_types = optJSONArray(resp, "user_sign_types");
		// A missing or empty user_sign_types array is not an error: the method returns an
		// ItemListResp with no items added.
		if (user_sign_types != null && user_sign_types.length() > 0) {
			for (int i = 0; i < user_sign_types.length(); i++) {
				JSONObject sign_type = user_sign_types.getJSONObject(i);

				// The last argument is true only for index 0, so the first entry in the server's
				// order is the one flagged. icon_url is read with the opt helper, and the other
				// fields with the get helpers.
				ItemListResp.Item item = new ItemListResp.Item(getInt(sign_type, "sign_type"),
						getString(sign_type, "sign_type_name"), optString(sign_type, "icon_url"), getBoolean(sign_type, "support_realtime"), i==0);
				listResp.items.add(item);
			}
		}
		return listResp;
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
    protected ItemListResp parseResponse(Context context, JSONObject object) throws JSONException {
        return parseInfo(context, object);
    }
}
