/*
 * A GET with the token, user id and device id. The reply's options array is required and fills
 * resp.options; the optional new_keys array fills resp.optionsContext.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.account.model.OptionsData;
import com.netease.mpay.server.response.ConfigResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user center's entries for the signed-in user ("options": key, name, icon; "new_keys": the
 * entries with a new mark).
 */
public class UserCenterOptionsRequest extends ApiRequest<ConfigResp> {
    private final String token;
    private final String userId;
    private final String deviceId;

    public UserCenterOptionsRequest(String token, String userId, String deviceId) {
        super(METHOD_GET, "/api/users/center/options");
        this.token = token;
        this.userId = userId;
        this.deviceId = deviceId;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("token", token));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("device_id", deviceId));
        return params;
    }

    @Override
    protected ConfigResp parseResult(Context context, JSONObject json) {
        ConfigResp resp = new ConfigResp();
        JSONArray options = getJsonArray(json, "options");
        for (int i = 0; i < options.length(); i++) {
            JSONObject item = getJsonObjectAt(options, i);
            resp.options.items.add(new OptionsData.OptionItem(getString(item, "key"), optString(item, "name"), optString(item, "icon")));
        }
        JSONArray newKeys = optJSONArray(json, "new_keys");
        for (int i = 0; newKeys != null && i < newKeys.length(); i++) {
            resp.optionsContext.newKeys.add(newKeys.optString(i));
        }
        return resp;
    }
}
