/*
 * Answers key lookups for the payment bridge from cloud-game data: identity and source keys come
 * from fields of the device info JSON, extra_data from the stored "extra" value, and any other key
 * yields null. Each answer is logged.
 */
package com.netease.ntunisdk;

import android.text.TextUtils;

import com.netease.mpay.bridge.MpayCloudGameHandler;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.cloudgamecommon.CloudGameMgr;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MpayCloudGameHandlerImpl implements MpayCloudGameHandler {

    private Map<String, String> mMap;

    @Override
    public String getValue(String k) {
        String value = getValueImpl(k);
        UniSdkUtils.d("MpayCloudGameHandlerImpl", String.format("%s = %s", k, value));
        return value;
    }

    private String getValueImpl(String k) {
        // A null or empty key returns null before the switch, which would throw on a null String.
        if (TextUtils.isEmpty(k)) {
            return null;
        }

        String str;
        switch (k) {
            case "client_ip":
            case "source":
            case "cid":
            case "cid_time":
            case "uid":
            case "device_id":
            case "source_info":
                // these keys are read from the device info JSON
                str = CloudGameMgr.getInst().getDeviceInfo();
                if (TextUtils.isEmpty(str)) {
                    return null;
                }
                try {
                    // optString gives an empty string when the JSON lacks the key, while malformed
                    // JSON gives null.
                    return new JSONObject(str).optString(k);
                } catch (JSONException e) {
                    return null;
                }
            case "extra_data":
                return CloudGameMgr.getInst().getExtra("extra");
        }
        return null;
    }
}
