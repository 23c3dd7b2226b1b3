/*
 * Builds the positional record for every analytics event and passes it to APIUtils for sending.
 * report always lays out 20 fixed fields in the same order, then appends the caller's params.
 * initReportData fills the device and channel fields from the cloud config JSON; until it succeeds
 * those entries are null, and getEncodeMetadata sends them as empty strings.
 */
package com.valtetor.cloud.bridge.netease.net;

import android.os.Build;
import android.text.TextUtils;

import com.valtetor.cloud.bridge.netease.MHmBridge;
import com.valtetor.cloud.bridge.netease.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsReport {

    /**
     * Computed once when the class is first used, as manufacturer and model joined by "-".
     */
    private static final String model = Tools.getManufacturer() + "-" + Tools.getModel();
    private static String deviceId;
    private static String channelId;
    private static String customerId;
    private static String appChannelId;


    public static void report(int eventId, String... params) {
        List<String> data = new ArrayList<>();
        // First field is the id with a "C" prefix, for example 1006 becomes "C1006".
        data.add(String.format("C%d", eventId)); // eventid
        data.add(deviceId); // deviceid
        data.add("Android"); // osname
        data.add(android.os.Build.VERSION.RELEASE);// osver
        data.add(model);// termname
        data.add("");
        data.add("");
        data.add("");
        data.add("");
        data.add("");
        data.add(channelId);// channelid
        data.add(Tools.getAppPackageName()); // packagename
        data.add(Tools.getAppVersionName()); // appver
        data.add(Tools.getAppVersionCode()+""); // appbuild
        data.add(deviceId);
        data.add(MHmBridge.getInstance().getBid()); // bid
        data.add("");
        data.add("1");
        data.add(customerId); // customerid
        data.add(appChannelId); // AppChannelId
        // Params start at index 20, so report(1006, mid, payload) sends 22 entries and
        // report(1007) sends exactly 20.
        data.addAll(Arrays.asList(params));
        APIUtils.getInstance().reportEvent(eventId, data);
    }

    public static void initReportData(String configInfo){
        if (!TextUtils.isEmpty(configInfo)) {
            try {
                JSONObject object = new JSONObject(configInfo);
                if (object.has("configInfo")) {
                    JSONObject info = object.getJSONObject("configInfo");
                    // getString throws when a key is missing; the exception is caught, so fields
                    // assigned before the missing key keep their new values and the rest keep
                    // their old ones.
                    deviceId = info.getString("androidId");
                    channelId = info.getString("channelId");
                    customerId = info.getString("customerId");
                    appChannelId = info.getString("appChannelId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
