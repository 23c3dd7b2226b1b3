/*
 * Asks the server to return device data saved earlier and turns the reply back into login data.
 * getParams sends the three device identifiers. parseResponse hands the reply to
 * parseRecoveryResponse, which Base64-decodes the "data" field, decrypts it with the device's
 * cipherKey and parses the plaintext as JSON into an ExLoginData. It undoes what
 * DeviceDataUploadRequest does with the same key.
 */
package com.netease.mpay.server.device;

import android.content.Context;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.login.account.ExLoginData;
import com.netease.mpay.login.account.ExLoginDataUtil;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.device.RecoveryResponse;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil2;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDataRecoveryRequest extends ApiRequest {

    /**
     * Supplies both the identifiers that are sent and the cipherKey that decrypts the reply, so it
     * must describe the same device that uploaded the data.
     */
    private final DeviceInfo deviceData;

    public DeviceDataRecoveryRequest(DeviceInfo _deviceData) {
        super(1, "/api/devices/data/recovery");
        this.deviceData = _deviceData;
    }

    protected RecoveryResponse parseRecoveryResponse(Context context, JSONObject jsonObject) throws JSONException {
        String dataBase64 = readString(jsonObject, "data");
        byte[] decoded = Base64Util.decode(dataBase64);
        byte[] data = CipherUtil2.decrypt(decoded, deviceData.cipherKey);
        // When decryption yields null, the caller gets an empty ExLoginData instead of an
        // exception, so a reply that cannot be decrypted looks like a device with no saved data.
        if (data == null) {
            return new RecoveryResponse(new ExLoginData());
        }
        // Decodes with the platform default charset, the same one that getBytes() uses in
        // DeviceDataUploadRequest; malformed JSON raises a JSONException that propagates to the
        // caller.
        JSONObject transInfo = new JSONObject(new String(data));
        ExLoginData exLoginData = ExLoginDataUtil.fromJson(transInfo);
        return new RecoveryResponse(exLoginData);
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> ret = new ArrayList<RequestParam>();
        ret.add(new StringParam("device_id", deviceData.deviceId));
        ret.add(new StringParam("ext_ci", deviceData.extCi));
        ret.add(new StringParam("ci_code", deviceData.ciCode));
        return ret;
    }

    @Override
    protected Object parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        return parseRecoveryResponse(context, jsonObject);
    }
}
