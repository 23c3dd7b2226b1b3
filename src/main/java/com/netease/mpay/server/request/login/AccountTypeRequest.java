/*
 * A GET to the game's login-types path with the device id, a region word and the optional kept
 * blob. The reply is handed whole to AccountTypeChecker.fromJson.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.account.model.SdkData;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks which login types the game offers on this device and region (AccountTypeChecker). The
 * login-type data blob kept from the last answer goes back with the request.
 */
public class AccountTypeRequest extends ApiRequest<AccountTypeChecker> {
    private final String deviceId;
    private final boolean chineseRegion;
    private final SdkData sdkData;

    public AccountTypeRequest(String gameId, String deviceId, boolean chineseRegion, SdkData sdkData) {
        super(METHOD_GET, "/api/games/" + gameId + "/login_types");
        this.deviceId = deviceId;
        this.chineseRegion = chineseRegion;
        this.sdkData = sdkData;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        // The region flag becomes "cn" when set and "overseas" when not.
        params.add(new StringParam("region", chineseRegion ? "cn" : "overseas"));
        // sdk_data is sent only when both the holder and its content are non-null.
        if (sdkData != null && sdkData.content != null) {
            params.add(new StringParam("sdk_data", sdkData.content));
        }
        return params;
    }

    @Override
    protected AccountTypeChecker parseResponse(Context context, JSONObject json) throws JSONException {
        return AccountTypeChecker.fromJson(json);
    }
}
