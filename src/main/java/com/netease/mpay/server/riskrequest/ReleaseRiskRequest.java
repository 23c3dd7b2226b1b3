/*
 * Sends a release-risk request for a user's mobile login, carrying the device id, user id, token
 * and rl_verify_ticket as form fields, and reduces the reply to a BooleanResp.
 */
package com.netease.mpay.server.riskrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.BooleanResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReleaseRiskRequest extends ApiRequest {

    String deviceId;
    String userId;
    String token;
    String rlVerifyTicket;

    public ReleaseRiskRequest(String deviceId, String userId, String token, String rlVerifyTicket) {
        super(1, "/api/users/login/mobile/release_risk");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.rlVerifyTicket = rlVerifyTicket;
    }

    protected BooleanResp parseResponse(Context context, JSONObject jsonObject) {
        // Only the reply's success flag is kept; it is read with optBoolean and wrapped in a
        // BooleanResp, and all other reply fields are dropped.
        return new BooleanResp(optBoolean(jsonObject, "success"));
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // The verify ticket is sent as given, with no empty check, so a null ticket still produces
        // the field.
        params.add(new StringParam("rl_verify_ticket", rlVerifyTicket));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
