/*
 * Asks the server to confirm a user's stored real-name details, sending only the device id, user
 * id and token. parseResponse reads the "alert_message" value and returns it wrapped in a
 * TokenResp, so the caller receives a message text, not a token.
 */
package com.netease.mpay.server.realname;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 实名信息确认
 */
public class RealnameConfirmRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;

    public RealnameConfirmRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/realname/confirm_realname");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    protected TokenResp parseConfirmResult(Context context, JSONObject jsonObject) {
        // TokenResp serves here as a holder for a single string, the alert text.
        return new TokenResp(readValue(jsonObject, "alert_message"));
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject jsonObject) {
        return parseConfirmResult(context, jsonObject);
    }
}
