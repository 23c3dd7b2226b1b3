/*
 * Updates a user's rl status for mobile login on the server and returns the status the server
 * reports back. The constructor stores the device id, user id, token, requested status and scene;
 * buildRequestParams sends them as form fields, and parseResult passes the reply to parseResponse.
 */
package com.netease.mpay.server.riskrequest;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.IntResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateRlStatusRequest extends ApiRequest {

    String deviceId;
    String userId;
    String token;
    boolean rlStatus;
    String scene;

    public UpdateRlStatusRequest(String deviceId, String userId, String token, boolean rlStatus, String scene) {
        super(1, "/api/users/login/mobile/update_rl_status");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.rlStatus = rlStatus;
        this.scene = scene;
    }

    protected IntResp parseResponse(Context context, JSONObject jsonObject) {
        // The server's rl_status is read as an int and wrapped in an IntResp, so the caller sees
        // the value the server reports rather than the boolean that was sent.
        return new IntResp(getInt(jsonObject, "rl_status"));
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // The boolean goes out as "1" for true and "0" for false.
        params.add(new StringParam("rl_status", rlStatus ? "1" : "0"));
        params.add(new StringParam("scene", scene));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
