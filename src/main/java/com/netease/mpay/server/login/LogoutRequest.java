/*
 * Builds the parameters for a logout call on a path made from the game, device and user ids. The
 * only body parameter is the session token, wrapped in JSON, encrypted with the caller's key and
 * Base64-encoded.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LogoutRequest extends ApiRequest<Void> {

    String token;
    byte[] key;

    public LogoutRequest(String gameId, String deviceId, byte[] key, String token, String userId) {
        super(1, "/games/" + gameId + "/devices/" + deviceId + "/users/" + userId + "/logout");
        this.token = token;
        this.key = key;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        HashMap<String, Object> token = new HashMap<String, Object>();
        token.put("token", this.token);
        // The map serializes as {"token":"..."}, and getBytes() uses the platform default charset
        // before encryption. The Base64 text is what is sent as params.
        String data = Base64Util.encode(CipherUtil2.encrypt(new JSONObject(token).toString().getBytes(), key));

        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("params", data));
        return params;
    }
}
