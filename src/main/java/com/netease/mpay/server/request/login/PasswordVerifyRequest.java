/*
 * Sends the current token, device id and password, and turns the reply into a TokenResp; unlike
 * the raw ApiRequest subclasses here it is typed, so buildParams and parseResponse are the hooks
 * it fills.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Verifies the signed-in account's password; the answer carries the account's new login token.
 */
public class PasswordVerifyRequest extends ApiRequest<TokenResp> {
    String token;
    String deviceId;
    String password;
    int verifyMode;

    public PasswordVerifyRequest(String token, String deviceId, String password, int verifyMode) {
        super(1, "/api/users/verify_password");
        this.token = token;
        this.deviceId = deviceId;
        this.password = password;
        this.verifyMode = verifyMode;
    }

    /**
     * The form always has four entries; verifyMode goes out as its decimal text, so 2 is sent as
     * "2".
     */
    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("token", token));
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("password", password));
        params.add(new StringParam("verify_mode", String.valueOf(verifyMode)));
        return params;
    }

    /**
     * Only the reply's "token" field is read, through the base class's getString helper.
     */
    @Override
    protected TokenResp parseResponse(Context context, JSONObject json) {
        return new TokenResp(getString(json, "token"));
    }
}
