/*
 * Asks the server to create a login QR code for a game and device. buildParams sends the game id,
 * the device id and a fixed channel type. parseResult maps the reply into a PayResp2 holding the
 * uuid, icon URL, polling interval and scanner guide text.
 */
package com.netease.mpay.server.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.PayResp2;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class QrCodeCreateRequest extends ApiRequest {
    String gameId;
    String deviceId;

    public QrCodeCreateRequest(String gameId, String deviceId) {
        super(0, "/api/qrcode/create_login");

        this.gameId = gameId;
        this.deviceId = deviceId;
    }

    protected PayResp2 parseQrCode(Context context, JSONObject data) {
        PayResp2 qrResult = new PayResp2();
        qrResult.uuid = getString(data, "uuid");
        qrResult.qrcodeIconUrl = getString(data, "qrcode_icon_url");
        // Example: a query_interval of 3 is stored as 3000.
        qrResult.queryInterval = getInt(data, "query_interval") * 1000;  // 此处要获得是milli seconds,故乘1000
        qrResult.scannerGuideText = getString(data, "scanner_guide_text");
        return qrResult;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("game_id", gameId));
        params.add(new StringParam("device_id", deviceId));
        // String.valueOf(0x3) sends the channel type as the decimal string "3".
        params.add(new StringParam("qrcode_channel_type", String.valueOf(0x3)));
        return params;
    }

    @Override
    protected Object parseResult(Context context, JSONObject data) {
        return parseQrCode(context, data);
    }
}
