/*
 * Posts the local unique id to the game's device path and builds a DeviceInfo from the device
 * object in the reply. gameId is concatenated into the path, so "g1" gives "/games/g1/devices".
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Registers this device with the service for a game: the service answers the device's id and the
 * key its guest and logout requests are sealed with. The id stands in every device field the
 * requests send (id, deviceId, udid); the local unique id sent here is kept as uniqueId.
 */
public class DeviceRegisterRequest extends ApiRequest<DeviceInfo> {
    private final String uniqueId;

    public DeviceRegisterRequest(String gameId, String uniqueId) {
        super(METHOD_POST, "/games/" + gameId + "/devices");
        this.uniqueId = uniqueId;
    }

    @Override
    public ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("udid", uniqueId));
        return params;
    }

    @Override
    protected DeviceInfo parseResult(Context context, JSONObject json) throws JSONException {
        JSONObject device = json.getJSONObject("device");
        DeviceInfo info = new DeviceInfo();
        info.id = device.getString("id");
        info.deviceId = info.id;
        info.udid = info.id;
        info.deviceKey = device.getString("key");
        info.key = info.deviceKey.getBytes(StandardCharsets.UTF_8);
        info.deviceName = info.key;
        info.uniqueId = uniqueId;
        info.lastSyncTime = System.currentTimeMillis();
        return info;
    }
}
