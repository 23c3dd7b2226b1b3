/*
 * Posts the code's login code with this device's id, account and udid, plus optional extras. Three
 * chained setters can add extra_params, login_key and scene, and they must be called before the
 * parameters are built, because buildParams reads the fields at that moment. Only redirect_url is
 * read from the reply.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.GameLoginResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Confirms, from this device, the login a scanned code asks for: the code's login code and this
 * device's account; remember keeps the other device signed in.
 */
public class GameLoginRequest extends ApiRequest<GameLoginResp> {
    private final String code;
    private final String deviceId;
    private final String account;
    private final String udid;
    private final String extraJson;
    private final String extAccessToken;
    private final boolean remember;
    private String extraParams;
    private String loginKey;
    private String scene;

    public GameLoginRequest(String code, String deviceId, String account, String udid, String extraJson, String extAccessToken, boolean remember) {
        // 1 is METHOD_POST.
        super(1, "/api/qrcode/confirm_login");
        this.code = code;
        this.deviceId = deviceId;
        this.account = account;
        this.udid = udid;
        this.extraJson = extraJson;
        this.extAccessToken = extAccessToken;
        this.remember = remember;
    }

    public GameLoginRequest setExtraParams(String extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    public GameLoginRequest setLoginKey(byte[] loginKey) {
        // The bytes are turned into text with the platform's default charset; null clears the
        // field.
        this.loginKey = loginKey == null ? null : new String(loginKey);
        return this;
    }

    public GameLoginRequest setScene(String scene) {
        this.scene = scene;
        return this;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("code", code));
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("account", account));
        params.add(new StringParam("udid", udid));
        // remember is sent as "1" or "0", and the five fields above are always sent.
        params.add(new StringParam("remember", remember ? "1" : "0"));
        // Every optional field from here on is left out when it is null or empty.
        if (!TextUtils.isEmpty(extraJson)) {
            params.add(new StringParam("extra", extraJson));
        }
        if (!TextUtils.isEmpty(extAccessToken)) {
            params.add(new StringParam("ext_access_token", extAccessToken));
        }
        if (!TextUtils.isEmpty(extraParams)) {
            params.add(new StringParam("extra_params", extraParams));
        }
        if (!TextUtils.isEmpty(loginKey)) {
            params.add(new StringParam("login_key", loginKey));
        }
        if (!TextUtils.isEmpty(scene)) {
            params.add(new StringParam("scene", scene));
        }
        return params;
    }

    @Override
    protected GameLoginResp parseResponse(Context context, JSONObject data) {
        GameLoginResp resp = new GameLoginResp();
        resp.redirectUrl = optString(data, "redirect_url");
        return resp;
    }
}
