/*
 * Builds a QR code query for /api/qrcode/query from a game id, uuid and optional current status,
 * then turns the JSON reply into a QrCodeResult, with parseResponse handing each reply to
 * parseResult, which reads the status from the nested qrcode object.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.QrCodeResult;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class QrCodeQueryRequest extends ApiRequest {

    String gameId;
    String uuid;
    String currStatus;

    public QrCodeQueryRequest(String gameId, String uuid, String currStatus) {
        super(0, "/api/qrcode/query");

        this.gameId = gameId;
        this.uuid = uuid;
        this.currStatus = currStatus;
    }

    protected QrCodeResult parseResult(Context context, JSONObject data) {
        QrCodeResult result = new QrCodeResult();
        JSONObject qrCode = requireJSONObject(data, "qrcode");
        result.status = getInt(qrCode, "status");
        // only status 2 carries the login info
        if(2 == result.status) {
            // The login_info object is looked up on the top-level data, not inside the qrcode
            // object.
            JSONObject loginInfo = optJSONObject(data, "login_info");
            // When login_info is absent, loginInfo stays unset even at status 2, so callers must
            // check it for null.
            if (null != loginInfo) {
                result.loginInfo = new QrCodeResult.LoginInfo(
                        getString(loginInfo, "code"),
                        getInt(loginInfo, "src_client_type"),
                        getString(loginInfo, "login_channel"));
            }
        }
        return result;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("uuid", uuid));
        // curr_status is sent only when it is non-null and non-empty, so a null or empty value
        // yields just game_id and uuid.
        if(!TextUtils.isEmpty(currStatus)) {
            params.add(new StringParam("curr_status", currStatus));
        }
        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseResult(context,response);
    }
}
