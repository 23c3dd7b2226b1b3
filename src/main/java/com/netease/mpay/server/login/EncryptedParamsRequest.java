/*
 * Base for login requests that send their fields as one encrypted blob. appendParams puts the
 * bound user's id and token into a JSON object when a bind user exists. It then lets the subclass
 * add its own fields through putExtraFields. Finally it encrypts the JSON bytes with the key given
 * to the constructor, Base64-encodes the result and adds it as the single "params" parameter.
 */
package com.netease.mpay.server.login;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EncryptedParamsRequest extends AccountBindings {
    byte[] key;

    protected EncryptedParamsRequest(String path, String bindUserId, byte[] key) {
        super(path, bindUserId);
        this.key = key;
    }

    @Override
    void appendParams(ArrayList<RequestParam> params) {
        JSONObject object = new JSONObject();
        try {
            if (bindUser != null) {
                object.put("bind_user_id", bindUser.userId);
                object.put("bind_token", bindUser.token);
            }
            putExtraFields(object);
        } catch (JSONException e) {
            Logger2.logException(e);
        }

        // getBytes() uses the platform default charset, which on Android is UTF-8.
        String code = Base64Util.encode(CipherUtil2.encrypt(object.toString().getBytes(), key));
        StringParam param = new StringParam("params", code);
        params.add(param);
    }

    abstract void putExtraFields(JSONObject object) throws JSONException;
}
