/*
 * Asks the server whether to guide a user toward mobile login and returns the raw reply.
 * buildRequestParams sends the device id, user id and token together with two timestamps read from
 * MobileLinkProxy for that user, and parseResult returns the JSON untouched.
 */
package com.netease.mpay.server.riskrequest;

import android.content.Context;

import com.netease.mpay.login.MobileLinkProxy;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginGuideRequest extends ApiRequest {

    String deviceId;
    String userId;
    String token;

    public LoginGuideRequest(String deviceId, String userId, String token) {
        super(1, "/api/users/login/mobile/guide");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    protected JSONObject parseResponse(Context context, JSONObject jsonObject) {
        // No fields are extracted; the caller receives the whole reply object.
        return jsonObject;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // getRelatedLoginTime with false feeds last_guide_timestamp and with true feeds
        // last_guide_switch_timestamp; both long values go out as decimal text.
        long loginTime = MobileLinkProxy.getInstance().getRelatedLoginTime(userId, false);
        long switchTime = MobileLinkProxy.getInstance().getRelatedLoginTime(userId, true);
        params.add(new StringParam("last_guide_timestamp", String.valueOf(loginTime)));
        params.add(new StringParam("last_guide_switch_timestamp", String.valueOf(switchTime)));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
