/*
 * Third-party channel login sent through the encrypted params blob. The uid is both the bind user
 * id passed to the superclass and a field of the encrypted JSON, alongside the channel id and
 * display name.
 */
package com.netease.mpay.server.login;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyAuthRequest extends EncryptedParamsRequest {
    String uid;
    /**
     * 此处的displayName为用户名
     */
    String displayName;
    String channelId;

    public ThirdPartyAuthRequest(String gameId, String deviceId, byte[] key, String uid,
                                 String displayName, String channelId) {
        super("/games/" + gameId + "/devices/" + deviceId + "/users/by_thirdparty",
                uid, key);
        this.uid = uid;
        this.displayName = displayName;
        this.channelId = channelId;
    }

    @Override
    void putExtraFields(JSONObject object) throws JSONException {
        object.put("uid", uid);
        // The JSON keys are "channelid" and "display_username", spelled differently from the field
        // names.
        object.put("channelid", channelId);
        object.put("display_username", displayName);
    }
}
