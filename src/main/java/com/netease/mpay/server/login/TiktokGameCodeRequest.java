/*
 * Fetches a game code for TikTok cloud login. buildParams sends the device id and token plus risk
 * info and a package type, both read from the DouYinProxy singleton. parseResult returns open_id
 * and game_code as a StringPairResp.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.StringPairResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class TiktokGameCodeRequest extends ApiRequest {
    String deviceId;
    String token;

    public TiktokGameCodeRequest(String deviceId, String token) {
        super(1, "/api/users/login/tiktok_cloud/get_game_code");

        this.deviceId = deviceId;
        this.token = token;
    }

    protected StringPairResp parseGameCode(Context context, JSONObject data) {
        StringPairResp resp = new StringPairResp();
        resp.first = getString(data, "open_id");
        // Order matters to callers: first holds open_id and second holds game_code.
        resp.second = getString(data, "game_code");
        return resp;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("token", token));
        // Both proxy values are read each time buildParams runs, not at construction. A request
        // built early therefore still carries the proxy's state at the moment its parameters are
        // built.
        params.add(new StringParam("risk_info", DouYinProxy.getInst().getCloudRiskInfo()));
        // The package type is turned into a string with String.valueOf before sending.
        params.add(new StringParam("osdk_pkg_type", String.valueOf(DouYinProxy.getInst().getOsdkPkgType())));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject data) {
        return parseGameCode(context, data);
    }
}
