/*
 * Guest login sent as an encrypted params blob. The game and device ids form the path. The udid is
 * both the bind user id handed to the superclass and the one field putExtraFields adds.
 */
package com.netease.mpay.server.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客登录
 */
public class GuestAuthRequest extends EncryptedParamsRequest {
    String udid;

    public GuestAuthRequest(String gameId, String deviceId, byte[] key, String udid) {
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_guest", udid, key);

        this.udid = udid;
    }

    @Override
    void putExtraFields(JSONObject object) throws JSONException {
        object.put("udid", udid);
    }
}
