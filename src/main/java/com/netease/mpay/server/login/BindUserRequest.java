package com.netease.mpay.server.login;

import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONObject;

import java.util.ArrayList;

public abstract class BindUserRequest extends AccountBindings {
    protected BindUserRequest(int method, String relativeUrl) {
        super(method, relativeUrl);
    }

    protected BindUserRequest(String userId, String token) {
        super(userId, token);
    }

    abstract void addParams(ArrayList<RequestParam> params);

    @Override
    protected void addBindParams(ArrayList<RequestParam> params) {
        // Bind fields are sent only when a bound user was set; subclass params are always added
        // afterwards.
        if (bindUser != null) {
            params.add(new StringParam("bind_user_id", bindUser.userId));
            params.add(new StringParam("bind_token", bindUser.token));
        }
        addParams(params);
    }

    /** The optional user fields a login or register answer is asked to carry (opt_fields). */
    public static String getOptFields() {
        return "nickname,avatar,realname_set,realname_verify_status,mobile_bind_status,mask_related_mobile,related_login_enabled";
    }

    /** The user a page hands back on success, read as the bind answer; null when there is none. */
    public static LoginResp parseError(String json) {
        try {
            return new BindUserRequest(1, "") {
                @Override
                void addParams(ArrayList<RequestParam> params) {
                }
            }.parseResult(null, new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The token in a page's token refresh ({"token": ..} or a user object {"user": {"token": ..}}
     * as the login answers carry it); "" when there is none.
     */
    public static String parseToken(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject user = obj.optJSONObject("user");
            if (!obj.has("token") && user != null) {
                obj = user;
            }
            return obj.optString("token", "");
        } catch (Exception e) {
            return "";
        }
    }
}
