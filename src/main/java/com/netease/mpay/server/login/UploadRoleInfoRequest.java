/*
 * Uploads a user's role data and reads back the role data the server holds. The outgoing map is
 * wrapped as {"type":"role_info","role_info":{...}}, encrypted with key and Base64-encoded into a
 * "params" field. The answer's "result" is Base64-decoded and decrypted with the same key, then
 * its role_info object is turned back into a string map. The key given to the constructor
 * therefore serves both directions.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.Logger;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.MapResp;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UploadRoleInfoRequest extends ApiRequest {
    String userId;
    String deviceId;
    /**
     * The same bytes encrypt the upload in buildParams and decrypt "result" in parseRoleInfo.
     */
    byte[] key;
    String token;
    Map<String, String> roleInfo;

    public UploadRoleInfoRequest(String userId, String deviceId, byte[] key, String token, Map<String, String> roleInfo) {
        super(1, "/api/data/upload");
        this.userId = userId;
        this.deviceId = deviceId;
        this.key = key;
        this.token = token;
        this.roleInfo = roleInfo;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) throws JSONException {
        return parseRoleInfo(context, response);
    }

    protected MapResp parseRoleInfo(Context context, JSONObject response) throws JSONException {
        HashMap<String, String> roleInfo = new HashMap<String, String>();
        // "result" holds Base64 text encrypted with the request key
        JSONTokener tokener = new JSONTokener(new String(CipherUtil2.decrypt(Base64Util.decode(getString(response, "result")), key)));
        // The decrypted text is parsed as one JSON value.
        Object result = tokener.nextValue();
        // The cast assumes that value is an object.
        JSONObject json = getObject((JSONObject) result, "role_info");
        Iterator<?> iterator = json.keys();
        while (iterator.hasNext()) {
            // This local key shadows the key field. It is only used for map lookups, after the
            // decryption has already run.
            String key = iterator.next().toString();
            // Each member of role_info is read as a string through optString and put into the
            // returned map.
            roleInfo.put(key, optString(json, key));
        }
        return new MapResp(roleInfo);
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("token", token));
        // When roleInfo is null, only user_id, device_id and token are sent, with no params field.
        if (roleInfo != null) {
            JSONObject infoObject = new JSONObject();
            Set<String> roleKeys = roleInfo.keySet();
            try {
                for (String key : roleKeys) {
                    // Entries with a null value are left out of the uploaded object. For example,
                    // {"level":"3","name":null} uploads only level.
                    if (roleInfo.get(key) != null) {
                        infoObject.put(key, roleInfo.get(key));
                    }
                }
                JSONObject object = new JSONObject();
                object.put("type", "role_info");
                object.put("role_info", infoObject);

                // getBytes uses the platform default charset before encryption. The cipher output
                // is Base64-encoded so it can travel as a string field.
                String encodedData = Base64Util.encode(CipherUtil2.encrypt(object.toString().getBytes(), key));
                params.add(new StringParam("params", encodedData));
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
        }
        return params;
    }
}
