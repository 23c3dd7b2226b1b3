/*
 * Asks the server to transform a device for a game, with the game id and device id placed in the
 * URL path. buildParams collects the device id, MAC address, optional URS udid and any non-empty
 * device extras into one JSON object. It encrypts that JSON with the device key through
 * CipherUtil2 and sends the Base64 result as the single "params" field. parseResult reads the
 * "device" object and returns its id, its URS device id and its URS device key decoded from
 * Base64.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.server.response.TransformResponse;
import com.netease.mpay.widget.DeviceInfoCache;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTransformRequest extends ApiRequest {

    DeviceInfo deviceInfo;
    String ursUdid;

    public DeviceTransformRequest(String gameId, DeviceInfo deviceInfo, String ursUdid) {
        // deviceInfo must be non-null here, because its deviceId is read while building the path.
        super(1, "/games/" + gameId + "/devices/" + deviceInfo.deviceId + "/transform_urs");
        this.deviceInfo = deviceInfo;
        this.ursUdid = ursUdid;
    }

    protected TransformResponse parseResult(Context context, JSONObject response) {
        JSONObject deviceObj = getJSONObject(response, "device");
        // 此处的urs_device_key已经是base64
        return new TransformResponse(getString(deviceObj, "id"), getString(deviceObj, "urs_device_id"), Base64Util.decode(getString(deviceObj, "urs_device_key")));
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();

        try {
            JSONObject j = new JSONObject();
            j.put("device_id", deviceInfo.deviceId);
            j.put("mac", DeviceInfoCache.getMacAddress(context));
            // TextUtils.isEmpty is true for both null and "", so urs_udid is left out of the JSON
            // in either case.
            if (!TextUtils.isEmpty(ursUdid)) {
                j.put("urs_udid", ursUdid);
            }

            //Extra info
            ArrayList<RequestParam> extraParams = DeviceExtras.getExtraParams(deviceInfo);
            for (RequestParam p : extraParams) {
                // Extras with null or empty values are dropped. An extra that has the same name as
                // an earlier key, such as "mac", replaces that value, because JSONObject.put
                // overwrites.
                if (!TextUtils.isEmpty(p.getValue())) {
                    j.put(p.getName(), p.getValue());
                }
            }

            // Only the JSON payload is encrypted. The device id also travels in the URL path in
            // plain form.
            byte[] encrypted = CipherUtil2.encrypt(j.toString().getBytes(), deviceInfo.deviceKey);
            String encryptedString = Base64Util.encode(encrypted);
            params.add(new StringParam("params", encryptedString));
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
