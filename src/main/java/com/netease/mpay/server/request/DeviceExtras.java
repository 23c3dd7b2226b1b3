/*
 * Posts the device id and udid to the sync path and requires the service's time in the reply. The
 * static getExtraParams builds the same udid field from a DeviceInfo, for other device requests to
 * send.
 */
package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.server.response.TimestampResp;
import com.netease.mpay.widget.net.RequestParam;
import com.netease.mpay.widget.net.StringParam;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Syncs the device's record (its udid) with the service; the answer is the service's time of the
 * sync, in milliseconds.
 */
public class DeviceExtras extends ApiRequest<TimestampResp> {
    private final String deviceId;
    private final DeviceInfo device;
    private final String udid;

    public DeviceExtras(String deviceId, DeviceInfo device, String udid) {
        super(METHOD_POST, "/api/devices/sync");
        this.deviceId = deviceId;
        this.device = device;
        this.udid = udid;
    }

    @Override
    public ArrayList<RequestParam> getParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("udid", udid != null ? udid : device.udid));
        return params;
    }

    /** The device's own fields that go along with another device request (its udid). */
    public static ArrayList<RequestParam> getExtraParams(DeviceInfo device) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("udid", device.udid));
        return params;
    }

    @Override
    protected TimestampResp parseResponse(Context context, JSONObject json) {
        return new TimestampResp(getLong(json, "server_time"));
    }
}
