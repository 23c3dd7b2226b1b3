/*
 * Fetches the per-game settings as a GET with the device id in the query. Each reply field is
 * copied into AccountSettingsResp, with a default when it is missing.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.AccountSettingsResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks for the game's settings on this device (AccountSettingsResp): when they expire, their
 * version, the pending tip, whether pay confirmations come by push and whether the login screen
 * may offer the QR code login.
 */
public class AccountSettingsRequest extends ApiRequest<AccountSettingsResp> {
    private final String deviceId;

    public AccountSettingsRequest(String gameId, String deviceId) {
        // gameId goes into the path unencoded, and ServerClient appends the device id as a query,
        // as in "/api/settings/g?device_id=d".
        super(METHOD_GET, "/api/settings/" + gameId);
        this.deviceId = deviceId;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        return params;
    }

    @Override
    protected AccountSettingsResp parseResponse(Context context, JSONObject json) throws JSONException {
        AccountSettingsResp resp = new AccountSettingsResp();
        // Every field is optional: a missing number reads as 0 and a missing flag as false, so an
        // empty reply gives a response with all defaults.
        resp.expireTime = optLong(json, "expire_time", 0L);
        // expireTimestamp takes update_time, while expireTime takes expire_time; tipTtlSeconds
        // takes tip_ttl unchanged.
        resp.expireTimestamp = optLong(json, "update_time", 0L);
        resp.configVersion = optString(json, "config_version");
        resp.agreementUrl = optString(json, "agreement_url");
        resp.retryCount = optInt(json, "retry_count", 0);
        resp.extraJson = optJSONObject(json, "extra");
        resp.ngPushEnabled = optBoolean(json, "ng_push_enabled", false);
        resp.tipEnabled = optBoolean(json, "tip_enabled", false);
        resp.tipVersion = optInt(json, "tip_version", 0);
        resp.tipTtlSeconds = optLong(json, "tip_ttl", 0L);
        resp.multiPayChannelEnabled = optBoolean(json, "multi_pay_channel", false);
        resp.payChannelStyle = optInt(json, "pay_channel_style", 0);
        resp.roleUploadEnabled = optBoolean(json, "role_upload", false);
        resp.needAppInit = optBoolean(json, "need_app_init", false);
        resp.appInitConfig = optString(json, "app_init_config");
        resp.forceMobileLogin = optBoolean(json, "force_mobile_login", false);
        resp.qrLoginEnabled = optBoolean(json, "qr_login_enabled", false);
        return resp;
    }
}
