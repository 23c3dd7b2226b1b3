/*
 * Builds the request that fetches an appeal URL. The constructor stores the device id, user id,
 * token and an optional scene. buildParams turns these into string parameters, and parseResult
 * wraps the reply's "url" field in a TokenResp.
 */
package com.netease.mpay.server.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppealUrlRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    String scene;

    public AppealUrlRequest(String deviceId, String userId, String token, String scene) {
        super(0, "/api/other/get_appeal_url");

        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.scene = scene;
    }

    protected TokenResp parseAppealUrl(Context context, JSONObject data) {
        return new TokenResp(getString(data, "url"));
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        // TextUtils.isEmpty is true for both null and "", so either value leaves the scene
        // parameter out. The other three parameters are added whatever their values.
        if (!TextUtils.isEmpty(scene)) {
            params.add(new StringParam("scene", scene));
        }
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject data) {
        // Parsing sits in the protected parseAppealUrl, so a subclass can change how the URL is
        // read without overriding parseResult.
        return parseAppealUrl(context, data);
    }
}
