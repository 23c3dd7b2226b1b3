/*
 * Requests a URS pre-auth access token for a game on a device. It sends the game id and device id,
 * an optional URS udid, and the package name, device name, system version, resolution, device
 * model and unique id. The "access_token" member of the answer is returned in a TokenResp.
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

public class UrsPreauthTokenRequest extends ApiRequest {
    String gameId;
    String deviceId;
    String ursUdid;
    String packageName;
    String deviceName;
    String systemVersion;
    String resolution;
    String deviceModel;
    String uniqueId;

    /**
     * Every argument is stored as given and sent from buildParams. ursUdid is the only one that
     * can be dropped.
     */
    public UrsPreauthTokenRequest(String gameId, String deviceId, String ursUdid, String packageName, String deviceName, String systemVersion, String resolution, String deviceModel, String uniqueId) {
        super(1, "/api/users/login/urs_preauth_token");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.ursUdid = ursUdid;
        this.packageName = packageName;
        this.deviceName = deviceName;
        this.systemVersion = systemVersion;
        this.resolution = resolution;
        this.deviceModel = deviceModel;
        this.uniqueId = uniqueId;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseAccessToken(context, response);
    }

    /**
     * Reads access_token through getString, whereas the ticket requests read "ticket" through
     * optString.
     */
    protected TokenResp parseAccessToken(Context context, JSONObject response) {
        return new TokenResp(getString(response,"access_token"));
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        // The list holds eight fields when ursUdid is empty and nine when it is set.
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("device_id", deviceId));
        // A null or "" ursUdid leaves urs_udid out. Every other field is added whatever its value.
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new StringParam("urs_udid", ursUdid));
        }
        params.add(new StringParam("package_name", packageName));
        params.add(new StringParam("device_name", deviceName));
        params.add(new StringParam("system_version", systemVersion));
        params.add(new StringParam("resolution", resolution));
        params.add(new StringParam("device_model", deviceModel));
        params.add(new StringParam("unique_id", uniqueId));
        return params;
    }
}
