/*
 * Updates a user's real-name details. The constructor sets the identity fields plus the optional
 * mobile and ticket. setVerifyTicket and setFaceToken return this, so they can be chained before
 * the request is sent. getParams always sends the device id, user id, token, name, ID region and
 * ID number, and adds each optional field only when it is non-empty. parseResponse reads the
 * real-name type and the need_aas flag into a RealnameResponse.
 */
package com.netease.mpay.server.realname;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名信息更新
 */
public class RealnameUpdateRequest extends ApiRequest {
    private String deviceId;
    private String userId;
    private String token;
    private String realname;
    private String idNum;
    private String idRegion;
    private String mobileRegion;
    private String mobile;
    private String ticket;
    private String verifyTicket;
    private String faceToken;

    /**
     * Argument order: idRegion comes before idNum, and mobileRegion before mobile, with ticket
     * last.
     */
    public RealnameUpdateRequest(String deviceId, String userId, String token,
                                 String realname, String idRegion, String idNum,
                                 String mobileRegion, String mobile, String ticket) {
        super(1, "/api/users/realname/update_by_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.realname = realname;
        this.idNum = idNum;
        this.idRegion = idRegion;
        this.ticket = ticket;
        this.mobileRegion = mobileRegion;
        this.mobile = mobile;
    }

    /**
     * The parameter is named ticket but it sets verifyTicket, which is sent as "verify_ticket" and
     * is separate from the constructor's ticket.
     */
    public RealnameUpdateRequest setVerifyTicket(String ticket) {
        this.verifyTicket = ticket;
        return this;
    }

    public RealnameUpdateRequest setFaceToken(String faceToken) {
        this.faceToken = faceToken;
        return this;
    }

    protected RealnameResponse parseUpdateResult(Context context, JSONObject jsonObject) throws JSONException {
        RealnameResponse ret = new RealnameResponse();
        // getString throws JSONException if realname_type is missing, while optBoolean treats a
        // missing need_aas as false.
        ret.realnameType = jsonObject.getString("realname_type");
        ret.needAas = jsonObject.optBoolean("need_aas");
        return ret;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("realname", realname));
        params.add(new StringParam("id_region", idRegion));
        params.add(new StringParam("id_num", idNum));
        // mobile_region is sent only together with mobile; if mobile is null or empty, both are
        // left out even when mobileRegion is set.
        if (!TextUtils.isEmpty(mobile)) {
            params.add(new StringParam("mobile", mobile));
            params.add(new StringParam("mobile_region", mobileRegion));
        }
        // Each optional field is checked with TextUtils.isEmpty, so null and "" are treated alike
        // and produce no parameter.
        if (!TextUtils.isEmpty(ticket)) {
            params.add(new StringParam("ticket", ticket));
        }
        if (!TextUtils.isEmpty(verifyTicket)) {
            params.add(new StringParam("verify_ticket", verifyTicket));
        }
        if (!TextUtils.isEmpty(faceToken)) {
            params.add(new StringParam("face_token", faceToken));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        return parseUpdateResult(context, jsonObject);
    }
}
