/*
 * Builds the request for a device ticket and turns the server's "ticket" field into a TokenResp.
 * buildParams adds the device id and a timestamp in seconds, then signs them. Each name=value pair
 * is sorted, the pairs are joined with "&", and the Base64 form of the device key is appended. The
 * digest of that string is Base64-encoded and sent as "sign". parseResponse hands the JSON to
 * parseResult.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

public class DeviceTicketRequest extends ApiRequest {

    DeviceInfo deviceInfo;

    public DeviceTicketRequest(DeviceInfo deviceInfo) {
        super(1, "/api/devices/ticket");
        this.deviceInfo = deviceInfo;
    }

    protected TokenResp parseResult(Context context, JSONObject response) {
        return new TokenResp(getString(response, "ticket"));
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceInfo.deviceId));
        // The timestamp is in whole seconds: getTime() returns milliseconds and the integer
        // division drops the rest, so 1700000000123 becomes "1700000000".
        params.add(new StringParam("ts", String.valueOf((new Date().getTime() / 1000))));

        // do sign
        ArrayList<String> pieces = new ArrayList<String>();
        for (RequestParam param : params) {
            String key = param.getName();
            String value = param.getValue();
            String piece = key + "=" + value;
            try {
                // If the encoding exception is caught, the pair is logged and left out of the
                // signed string, but it is still sent in params.
                pieces.add(new String(piece.getBytes(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Logger2.logException(e);
            }
        }

        // Sorting makes the signed string independent of the order the params were added in, so
        // "device_id=..." always comes before "ts=...".
        Collections.sort(pieces);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pieces.size(); ++i) {
            String piece = pieces.get(i);
            if (i != 0) {
                sb.append("&");
            }
            sb.append(piece);
        }
        // The key is appended right after the last pair with no separator, for example
        // "device_id=abc&ts=1700000000" followed by the encoded key.
        sb.append(Base64Util.encode(deviceInfo.deviceKey));

        String sign = Base64Util.encode(Base64Util.digest(sb.toString().getBytes()));
        // "sign" is added only after the string is built, so it is not part of its own input.
        params.add(new StringParam("sign", sign));

        return params;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject response) {
        return parseResult(context, response);
    }
}
