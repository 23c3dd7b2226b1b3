/*
 * Creates or finds a user from a URS cookie for one game and device. It fills the encrypted JSON
 * object from EncryptedParamsRequest with the signature, cookie, user IP and extra fields.
 */
package com.netease.mpay.server.login;

import org.json.JSONException;
import org.json.JSONObject;

public class UrsCookieUserRequest extends EncryptedParamsRequest {
    String signature;
    String ursCookie;
    String userIp;
    String extra;

    public UrsCookieUserRequest(String gameId, String deviceId, byte[] key, String token, String signature, String ursCookie, String userIp, String extra) {
        // Here the token is what goes to the super constructor, where CreateUserRequest passes the
        // username.
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_urs_cookie", token, key);
        this.signature = signature;
        this.ursCookie = ursCookie;
        this.userIp = userIp;
        this.extra = extra;
    }

    /**
     * All four fields are put unconditionally.
     */
    @Override
    void putExtraFields(JSONObject object) throws JSONException {
        object.put("signature", signature);
        object.put("urs_cookie", ursCookie);
        object.put("user_ip", userIp);
        object.put("extra", extra);
    }
}
