/*
 * A GET with the token, user id and device id that requires one boolean, verified, in the reply.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.SecurityStateResponse;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The signed-in account's security state before a top-up: "verified" false while its password
 * is still to be set.
 */
public class SecurityStateRequest extends ApiRequest<SecurityStateResponse> {
    private final String token;
    private final String userId;
    private final String deviceId;

    public SecurityStateRequest(String token, String userId, String deviceId) {
        super(METHOD_GET, "/api/users/security_state");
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
    protected SecurityStateResponse parseResult(Context context, JSONObject json) {
        SecurityStateResponse resp = new SecurityStateResponse();
        // A missing, null or non-boolean verified throws FieldError. org.json also accepts the
        // strings "true" and "false".
        resp.verified = getBoolean(json, "verified");
        return resp;
    }
}
