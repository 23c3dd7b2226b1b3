package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.server.login.AccountBindings.BindCredentials;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

/**
 * Builds the parameters for an Apple sign-in at the user login path, and can link that sign-in to
 * an existing account. The token goes through the shared helper that adds the device_id and
 * opt_fields defaults. Two bind fields follow only when credentials are given.
 */
public class AppleLoginRequest extends BaseApiRequest {
    String token;
    byte key[];
    BindCredentials bindInfo;

    public AppleLoginRequest(String deviceKey, String token, byte[] publicKey) {
        this(deviceKey, token, publicKey, null);
    }

    public AppleLoginRequest(String deviceKey, String token, byte[] publicKey, BindCredentials bindInfo) {
        super("/api/users/login/apple/auth");
        this.token = token;
        this.key = publicKey;
        this.bindInfo = bindInfo;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = buildParamsWithOptFields(token);
        // The four-argument constructor is the only way to set bindInfo, and the three-argument
        // one passes null, so by default no bind fields are sent.
        if (bindInfo != null) {
            params.add(new StringParam("bind_user_id", bindInfo.userId));
            params.add(new StringParam("bind_token", bindInfo.token));
        }
        return params;
    }
}
