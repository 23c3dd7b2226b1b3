package com.netease.mpay.server.request2;

import com.netease.mpay.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth device login that also links to an existing account. It reuses the parent's encrypted
 * login flow and puts bind_user_id and bind_token into the JSON before it is encrypted.
 */
public class BindOauthLoginRequest extends OauthDeviceLoginRequest {
    String bindUserId;

    String bindToken;

    public BindOauthLoginRequest(String gameId, String deviceId, byte[] publicKey, String bindUserId, String bindToken) {
        super(gameId, deviceId, publicKey);
        this.bindUserId = bindUserId;
        this.bindToken = bindToken;
    }

    @Override
    protected JSONObject buildLoginJson() {
        // The parent's JSON already holds login_type. Its own bind branch is skipped because the
        // three-argument parent constructor leaves bindInfo null.
        JSONObject json = super.buildLoginJson();
        try {
            json.put("bind_user_id", bindUserId);
            json.put("bind_token", bindToken);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return json;
    }

}
