/*
 * Submits a user's name, ID region and ID number for a real-name check and reads back the outcome.
 * getParams sends the device id, user id and token with the three identity fields. parseResponse
 * passes the reply to parseVerifyResult, which fills a RealnameResponse the same way
 * RealnameUpdateRequest does.
 */
package com.netease.mpay.server.realname;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名校验
 */
public class RealnameVerifyRequest extends ApiRequest {
    String deviceId;
    String userId;
    String token;
    String realname;
    String idNum;
    String idRegion;

    /**
     * Argument order is idRegion then idNum, the reverse of the field declarations.
     */
    public RealnameVerifyRequest(String deviceId, String userId, String token,
                                 String realname, String idRegion, String idNum) {
        super(1, "/api/users/realname/verify");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.realname = realname;
        this.idRegion = idRegion;
        this.idNum = idNum;
    }

    protected RealnameResponse parseVerifyResult(Context context, JSONObject jsonObject) throws JSONException {
        RealnameResponse ret = new RealnameResponse();
        // A missing realname_type raises JSONException and fails the parse; a missing or
        // non-boolean need_aas becomes false.
        ret.realnameType = jsonObject.getString("realname_type");
        ret.needAas = jsonObject.optBoolean("need_aas");
        return ret;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        // All six parameters are added unconditionally, so null fields are passed to StringParam
        // as they are.
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("realname", realname));
        params.add(new StringParam("id_region", idRegion));
        params.add(new StringParam("id_num", idNum));
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        return parseVerifyResult(context, jsonObject);
    }
}
