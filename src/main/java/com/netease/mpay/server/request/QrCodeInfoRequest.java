/*
 * Posts the scanned uuid with the game and device ids, and reads the required qrcode object into a
 * QrScannerResponse. The response's kind, channels, order and user fields come from that one
 * object.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.QrScannerResponse;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks what a scanned code (its uuid) is for: a login on another device or an order to pay.
 */
public class QrCodeInfoRequest extends ApiRequest<QrScannerResponse> {
    private final String gameId;
    private final String deviceId;
    private final String uuid;
    private final String scene;

    public QrCodeInfoRequest(String gameId, String deviceId, String uuid, String scene) {
        // 1 is METHOD_POST.
        super(1, "/api/qrcode/scan");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.uuid = uuid;
        this.scene = scene;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("uuid", uuid));
        // scene is left out when it is null or empty.
        if (!TextUtils.isEmpty(scene)) {
            params.add(new StringParam("scene", scene));
        }
        return params;
    }

    @Override
    protected QrScannerResponse parseResponse(Context context, JSONObject data) {
        // The qrcode object and its type are required. Any type other than "pay", for example
        // "login", is treated as a login code.
        JSONObject qrcode = requireJSONObject(data, "qrcode");
        QrScannerResponse response = new QrScannerResponse();
        response.type = "pay".equals(getString(qrcode, "type")) ? QrScannerResponse.Type.QRCODE_PAY : QrScannerResponse.Type.QRCODE_LOGIN;
        response.code = optString(qrcode, "code");
        response.gameId = optString(qrcode, "game_id");
        response.gameName = optString(qrcode, "game_name");
        response.appName = optString(qrcode, "app_name");
        // login_channels is optional; an entry that is not a number is added as 0 by optInt.
        JSONArray channels = optJSONArray(qrcode, "login_channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            response.channels.add(channels.optInt(i));
        }
        response.orderId = optString(qrcode, "order_id");
        // orderInfo is built only when order_id is present, and it carries just the order id.
        if (response.orderId != null) {
            response.orderInfo = new QrScannerResponse.OrderInfo();
            response.orderInfo.orderId = response.orderId;
        }
        // Missing user fields give null strings, and login_type defaults to 0.
        response.userInfo.uid = optString(qrcode, "uid");
        response.userInfo.account = optString(qrcode, "account");
        response.userInfo.loginType = optInt(qrcode, "login_type");
        return response;
    }
}
