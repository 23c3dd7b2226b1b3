/*
 * Sends the user's decision on Douyin game authorization. buildParams sends device id, token, an
 * agreement flag and caller-supplied extra JSON. parseResult reduces the reply to a BooleanResp.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.BooleanResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class DouyinGameAuthRequest extends ApiRequest {
    String deviceId;
    String token;
    boolean agreed;
    String extraJson;

    public DouyinGameAuthRequest(String deviceId, String token, boolean agreed, String extraJson) {
        super(1, "/api/users/login/douyin/game_auth");

        this.deviceId = deviceId;
        this.token = token;
        this.agreed = agreed;
        this.extraJson = extraJson;
    }

    protected BooleanResp parseAuthResult(Context context, JSONObject data) {
        // A missing "code" falls back to 0 and counts as success. For example, {} gives true,
        // {"code": 0} gives true and {"code": 5} gives false.
        return new BooleanResp(data.optInt("code", 0) == 0);
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("token", token));
        // The boolean is sent as the string "1" or "0", not "true" or "false".
        params.add(new StringParam("is_agree", agreed ? "1" : "0"));
        // extraJson is passed through as the caller built it; nothing here checks or parses it.
        params.add(new StringParam("extra_json", extraJson));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject data) {
        return parseAuthResult(context, data);
    }
}
