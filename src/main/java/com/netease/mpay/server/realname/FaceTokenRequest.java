/*
 * Requests a face-verification token for a user in a given scene. getParams always sends the
 * device id, user id, token and scene, and adds the name, ID region and ID number only for two
 * scenes. parseResponse wraps the "face_token" value in a TokenResp.
 */
package com.netease.mpay.server.realname;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 脸验ticket获取
 */
public class FaceTokenRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    String realname;
    String idNum;
    String idRegion;
    String scene;

    /**
     * Mind the argument order: scene comes before realname, and idRegion before idNum, which
     * differs from the field order.
     */
    public FaceTokenRequest(String deviceId, String userId, String token, String scene, String realname, String idRegion, String idNum) {
        super(1, "/api/users/realname/get_face_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.scene = scene;

        this.realname = realname;
        this.idRegion = idRegion;
        this.idNum = idNum;
    }

    protected TokenResp parseFaceToken(Context context, JSONObject jsonObject) {
        // Wraps whatever readValue returns for "face_token"; unlike the getString-based parsers,
        // this method declares no JSONException.
        return new TokenResp(readValue(jsonObject, "face_token"));
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("scene", scene));

        // Identity fields are sent only for "on_register" and "on_game_custom_verify". For any
        // other scene, including a null one (equals is called on the literal), they are left out
        // even if they were set.
        if ("on_register".equals(scene) || "on_game_custom_verify".equals(scene)) {
            params.add(new StringParam("realname", realname));
            params.add(new StringParam("id_region", idRegion));
            params.add(new StringParam("id_num", idNum));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject jsonObject) {
        return parseFaceToken(context, jsonObject);
    }
}
