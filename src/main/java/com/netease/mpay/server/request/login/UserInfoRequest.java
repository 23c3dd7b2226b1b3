/*
 * Fetches the user record: buildRequestParams sends token, user id and device id, and parseResult
 * hands the reply to parseResponse, which maps the nested "user" object onto a UserInfoResp. The
 * class extends the raw ApiRequest, so parseResult returns Object.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.UserInfoResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reads the signed-in user's account details ("user"); fields the server leaves out stay null.
 */
public class UserInfoRequest extends ApiRequest {

    /** What to read besides the basic details; no extras are asked for yet. */
    public static class Options {
    }

    String token;
    String userId;
    String deviceId;

    public UserInfoRequest(Context context, String token, String userId, String deviceId, Options options) {
        super(0, "/api/users/info");
        this.token = token;
        this.userId = userId;
        this.deviceId = deviceId;
    }

    /**
     * id, name and avatar_url are read unconditionally; every other field is read only when its
     * key exists, so an absent key leaves that field of the response at its default instead of
     * whatever optInt or optBoolean would give for a missing key.
     */
    protected UserInfoResp parseResponse(Context context, JSONObject jsonObject) {
        JSONObject user = getJsonObject(jsonObject, "user");
        UserInfoResp resp = new UserInfoResp();
        resp.userId = optString(user, "id");
        resp.userName = optString(user, "name");
        resp.avatarUrl = optString(user, "avatar_url");
        if (user.has("user_type")) {
            resp.userType = optInt(user, "user_type");
        }
        if (user.has("status")) {
            resp.status = optInt(user, "status");
        }
        if (user.has("is_verified")) {
            resp.isVerified = optBoolean(user, "is_verified");
        }
        if (user.has("balance")) {
            resp.balance = optInt(user, "balance");
        }
        if (user.has("realname_set")) {
            resp.realnameSet = optBoolean(user, "realname_set");
        }
        if (user.has("realname_verify_status")) {
            resp.realnameVerifyStatus = optInt(user, "realname_verify_status");
        }
        if (user.has("adult")) {
            resp.adult = optBoolean(user, "adult");
        }
        return resp;
    }

    /**
     * All three values are always sent, in this order.
     */
    @Override
    public ArrayList<RequestParam> buildRequestParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("token", token));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("device_id", deviceId));
        return params;
    }

    /**
     * The base class's hook; it only forwards to parseResponse.
     */
    @Override
    protected Object parseResult(Context context, JSONObject jsonObject) {
        return this.parseResponse(context, jsonObject);
    }
}
