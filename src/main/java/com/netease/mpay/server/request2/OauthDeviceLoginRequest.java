package com.netease.mpay.server.request2;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.login.AccountBindings.BindCredentials;
import com.netease.mpay.widget.net.RequestParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an OAuth device login whose body is a JSON object encrypted with the given public key.
 * buildParams turns the JSON from buildLoginJson into bytes and hands them to the base helper,
 * which adds device_id, opt_fields and the Base64 ciphertext under params. Subclasses extend the
 * body by overriding buildLoginJson.
 */
public class OauthDeviceLoginRequest extends BaseApiRequest {
    String deviceId;

    byte[] key;

    BindCredentials bindInfo;

    public OauthDeviceLoginRequest(String gameId, String deviceId, byte[] publicKey) {
        this(gameId, deviceId, publicKey, null);
    }

    public OauthDeviceLoginRequest(String gameId, String deviceId, byte[] publicKey, BindCredentials bindInfo) {
        // The game and device ids form the path, so g1 and d2 give
        // /games/g1/devices/d2/users/by_oauth2.
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_oauth2");
        this.deviceId = deviceId;
        this.key = publicKey;
        this.bindInfo = bindInfo;
    }

    protected JSONObject buildLoginJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("login_type", 29);

            if (bindInfo != null) {
                json.put("bind_user_id", bindInfo.userId);
                json.put("bind_token", bindInfo.token);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return json;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        // getBytes with no argument encodes the JSON text in the platform default charset.
        return buildEncryptedParams(deviceId, key, buildLoginJson().toString().getBytes());
    }
}
