/*
 * Queries the contract sign_methods endpoint with device id and token and parses the reply into a
 * SignMethodsResp. parseResponse delegates to parseSignMethods. That method walks the sign_methods
 * array in server order, maps each response_type string through LoginTypeHelper.ResponseType, and
 * keeps only entries whose type is known.
 */
package com.netease.mpay.server.contract;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuerySignMethods extends ApiRequest<SignMethodsResp> {
    //查询签约信息
    String deviceId;
    String token;

    public QuerySignMethods(String deviceId, String token) {
        super(0, "/api/contract/sign_methods");
        this.deviceId = deviceId;
        this.token = token;
    }

    protected SignMethodsResp parseSignMethods(final Context context, JSONObject resp) throws JSONException {
        SignMethodsResp listResp = new SignMethodsResp();
        JSONArray sign_methods = optJSONArray(resp, "sign_methods");
        // A missing or empty sign_methods array yields a SignMethodsResp with no methods added.
        if (sign_methods != null && sign_methods.length() > 0) {
            for (int i = 0; i < sign_methods.length(); i++) {
                JSONObject sign_method = sign_methods.getJSONObject(i);
                LoginTypeHelper.ResponseType response_type = LoginTypeHelper.ResponseType.fromValue(getString(sign_method, "response_type"));
                // Entries whose response_type maps to UN_KNOWN are skipped. The result can
                // therefore be shorter than the array, and positions in signMethods need not match
                // array indices.
                if (response_type == LoginTypeHelper.ResponseType.UN_KNOWN) {
                    continue;
                }

                // The arguments are read in a fixed order. The sign type and method ids and names
                // are read with the get helpers, while icon_url, description, hot and
                // required_package are read with the opt helpers.
                SignMethodsResp.SignMethod signMethod = new SignMethodsResp.SignMethod(getInt(sign_method, "sign_type"),
                        getString(sign_method, "sign_type_name"), getInt(sign_method, "sign_method"),
                        getString(sign_method, "sign_method_name"), optString(sign_method, "icon_url"), optString(sign_method, "description"),
                        optBoolean(sign_method, "hot"), response_type, optString(sign_method, "required_package"));
                listResp.signMethods.add(signMethod);

            }
        }
        return listResp;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        // This request carries only device id and token, with no user id.
        params.add(new StringParam("token", token));

        return params;
    }

    @Override
    protected SignMethodsResp parseResponse(Context context, JSONObject object) throws JSONException {
        return parseSignMethods(context, object);
    }
}
