/*
 * Sends a data refresh for a user on a device in a game. The game id, device id, user id and token
 * are sent as plain parameters. The extra map and the type are merged into one JSON object,
 * encrypted with the caller's key and sent in Base64 as "params". The server's "success" boolean
 * comes back wrapped in a BooleanResp.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.response.BooleanResp;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshDataRequest extends ApiRequest {

    String gameId;
    String deviceId;
    String userId;
    String token;
    /**
     * Used only to encrypt the "params" payload; the key itself is never added to the request.
     */
    byte[] key;
    int type;
    Map<String, String> extraParams;

    public RefreshDataRequest(String gameId, String deviceId, String userId, String token,
                              byte[] key, int type, Map<String, String> extraParams) {
        super(1, "/api/data/refresh");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.key = key;
        this.type = type;
        this.extraParams = extraParams;
    }

    protected BooleanResp parseResult(Context context, JSONObject response) {
        return new BooleanResp(getBoolean(response, "success"));
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        try {
            // The JSON starts from the extraParams entries. If the map holds a "type" entry, the
            // put on the next line replaces it, since put overwrites.
            JSONObject json = new JSONObject(extraParams);
            // type is stored as a JSON number, so type 2 serializes as "type":2 rather than
            // "type":"2".
            json.put("type", type);

            byte[] encrypted = CipherUtil2.encrypt(json.toString().getBytes(), key);

            String extra = Base64Util.encode(encrypted);
            params.add(new StringParam("params", extra));
        } catch (JSONException | NullPointerException e) {
            Logger2.logException(e);
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseResult(context, response);
    }
}
