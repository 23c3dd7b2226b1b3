/*
 * Answers device queries from the SDKs. extendFunc reads methodId from the JSON request and sends
 * it to one of a fixed set of lookups, each returning a non-null string. Network answers come from
 * the active ConnectivityManager network, and the Wi-Fi signal is read through HookManager. The
 * transaction id is one random UUID that stays fixed for the life of the instance. Null or
 * malformed JSON, or an unknown methodId, gives an empty string.
 */
package com.netease.ntunisdk.modules.deviceinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device facts the SDKs ask for by methodId: getTransId, getUDID, getNetworkType, getNetworkInfoJson,
 * getWifiSignal, getTimeZone, getAreaZone. Hardware ids (getImei, getSerial, getMacAddress) are not read:
 * "" as on current Android.
 */
public final class DeviceInfoModule extends BaseModules {
    private static final String NAME = "deviceInfo";
    private static final String VERSION = "1.0.0";

    /**
     * Created once per module instance, so every getTransId call on the same instance returns the
     * same value, and a new instance gives a new id.
     */
    private final String transId = UUID.randomUUID().toString();

    public DeviceInfoModule(Context context, IModulesCall call) {
        super(context, call);
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getModuleName() {
        return NAME;
    }

    @Override
    public String extendFunc(String callType, String source, String data, Object... extDatas) {
        String methodId;
        try {
            // A missing methodId becomes an empty string and falls to the default case; null or
            // malformed data throws here and returns an empty answer.
            methodId = new JSONObject(data).optString("methodId");
        } catch (Exception e) {
            return "";
        }
        switch (methodId) {
            case "getTransId":
                return transId;
            case "getUDID":
                // The secure setting can be null, so it is mapped to an empty string and callers
                // never receive null.
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                return androidId == null ? "" : androidId;
            case "getNetworkType":
                return networkType();
            case "getNetworkInfoJson":
                return networkInfoJson();
            case "getWifiSignal":
                return wifiSignal();
            case "getTimeZone":
                // Returns a zone id such as "Asia/Shanghai". getAreaZone gives the locale's
                // country code, which is an empty string when the locale has no country.
                return TimeZone.getDefault().getID();
            case "getAreaZone":
                return Locale.getDefault().getCountry();
            default:
                return "";
        }
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null both when the connectivity service is unavailable and when no network is active;
        // callers treat the two cases the same.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private String networkType() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * Builds a JSON snapshot whose keys mirror the NetworkInfo getters. With no active network the
     * answer is "{}", without methodId or respCode.
     */
    private String networkInfoJson() {
        NetworkInfo info = activeNetwork();
        if (info == null) {
            return "{}";
        }
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "getNetworkInfoJson");
            json.put("respCode", 0);
            json.put("getType", info.getType());
            json.put("getTypeName", info.getTypeName());
            json.put("isConnected", info.isConnected());
            json.put("isAvailable", info.isAvailable());
            json.put("getDetailedState", String.valueOf(info.getDetailedState()));
            json.put("getSubtype", info.getSubtype());
            json.put("getSubtypeName", info.getSubtypeName());
            // JSONObject.put with a null value removes the key, so an empty string is used to keep
            // the key present.
            json.put("getExtraInfo", info.getExtraInfo() == null ? "" : info.getExtraInfo());
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private String wifiSignal() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = HookManager.getConnectionInfo(wifi);
        // Buckets the RSSI into five levels and returns a digit from "0" (weakest) to "4". A null
        // manager or null connection info gives an empty string.
        return info == null ? "" : String.valueOf(WifiManager.calculateSignalLevel(info.getRssi(), 5));
    }
}
