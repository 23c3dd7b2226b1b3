/*
 * Sends a device's login data to the server so DeviceDataRecoveryRequest can fetch it later.
 * getParams adds the device identifiers, serialises the payload to JSON, encrypts its bytes with
 * the device's cipherKey and Base64-encodes the result into the "data" field. The class declares
 * no response parsing of its own.
 */
package com.netease.mpay.server.device;

import android.content.Context;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.login.account.ExLoginData;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeviceDataUploadRequest extends ApiRequest<Void> {

    private final DeviceInfo deviceData;
    private final ExLoginData payload;

    public DeviceDataUploadRequest(DeviceInfo _deviceData, ExLoginData _payload) {
        super(1, "/api/devices/data/upload");
        this.deviceData = _deviceData;
        this.payload = _payload;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> ret = new ArrayList<RequestParam>();
        ret.add(new StringParam("device_id", deviceData.deviceId));
        ret.add(new StringParam("ext_ci", deviceData.extCi));
        ret.add(new StringParam("ci_code", deviceData.ciCode));
        JSONObject transInfo = payload.toJson();
        // getBytes() uses the default charset, which must match the new String(...) decode in
        // DeviceDataRecoveryRequest for the round trip to give back the same JSON.
        byte[] buffer = CipherUtil2.encrypt(transInfo.toString().getBytes(), deviceData.cipherKey);
        String dataBase64 = Base64Util.encode(buffer);

        ret.add(new StringParam("data", dataBase64));
        return ret;
    }
}
