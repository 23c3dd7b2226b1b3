/*
 * Registers a new user under one game and device. Username, password, unique id and an optional
 * password level go into the JSON object that EncryptedParamsRequest fills through putExtraFields.
 */
package com.netease.mpay.server.login;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserRequest extends EncryptedParamsRequest {
    String username;
    String password;
    String uniqueId;
    int passwordLevel;

    public CreateUserRequest(String gameId, String deviceId, byte[] key, String username, String password, String uniqueId, int passwordLevel) {
        // The path is built from gameId and deviceId, so "g1" and "d1" give
        // /games/g1/devices/d1/users.
        super("/games/" + gameId + "/devices/" + deviceId + "/users", username, key);
        this.username = username;
        this.password = password;
        this.uniqueId = uniqueId;
        this.passwordLevel = passwordLevel;
    }

    @Override
    void putExtraFields(JSONObject object) throws JSONException {
        object.put("username", username);
        object.put("password", password);
        object.put("unique_id", uniqueId);
        // Any negative level leaves password_level out. A level of -1 omits it, while 0 and above
        // are sent.
        if (passwordLevel >= 0) {
            object.put("password_level", passwordLevel);
        }
    }
}
