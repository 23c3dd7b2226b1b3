/*
 * Supplies device identifiers and network state. It prefers an external device-info module reached
 * through ModulesManager, and otherwise falls back to Android system APIs. Whether the module is
 * used is decided once, when the class loads, by the sdkAvailable flag. On the module path every
 * getter sends a fresh query and nothing is cached. On the fallback path the first result is kept
 * in a static field, where null means "not fetched yet". The nested hub registers one module
 * callback and relays each asynchronous network-info reply to its listeners.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.SdkAvailability;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class DeviceInfoCache {

    /**
     * Immutable snapshot of network state parsed from a module JSON reply, whose keys are named
     * after the matching getter methods.
     */
    public static class NetworkInfoData {
        public final int type;
        public final String typeName;
        public final boolean connected;
        public final boolean available;
        public final String detailedState;
        public final int subtype;
        public final String subtypeName;
        @Deprecated
        public final String extraInfo;

        private NetworkInfoData(int type, String typeName, boolean connected, boolean available, String detailedState, int subtype, String subtypeName, String extraInfo) {
            this.type = type;
            this.typeName = typeName;
            this.connected = connected;
            this.available = available;
            this.detailedState = detailedState;
            this.subtype = subtype;
            this.subtypeName = subtypeName;
            this.extraInfo = extraInfo;
        }

        /**
         * Returns null for null input, for a non-zero respCode, or when a required key (type,
         * connected, available, detailed state or subtype) is missing, because the JSON getters
         * throw and the exception is caught and logged. The type name, subtype name and extra info
         * are optional and default to "" through optString. For example, a reply with respCode 1
         * yields null before any other key is read.
         */
        static NetworkInfoData parse(String json) {
            if (json == null) {
                return null;
            }
            try {
                JSONObject jobj = new JSONObject(json);
                int respCode = jobj.getInt("respCode");
                if (respCode != 0) {
                    return null;
                }

                return new NetworkInfoData(
                        jobj.getInt("getType"),
                        jobj.optString("getTypeName"),
                        jobj.getBoolean("isConnected"),
                        jobj.getBoolean("isAvailable"),
                        jobj.getString("getDetailedState"),
                        jobj.getInt("getSubtype"),
                        jobj.optString("getSubtypeName"),
                        jobj.optString("getExtraInfo"));
            } catch (Exception e) {
                Logger2.logException(e);
                return null;
            }
        }
    }

    /**
     * Fallback caches, filled lazily by the getters only when the module is unavailable; null
     * means not yet fetched.
     */
    private static String imei = null;
    private static String serial = null;
    private static String macAddress = null;
    private static String androidId = null;
    /**
     * Static initializers run in textual order, so this module query runs once at class load. A
     * module that becomes available later is never picked up.
     */
    private static final boolean sdkAvailable = isSdkAvailable();

    /**
     * Returns -1 whenever getNetworkInfo yields null, otherwise the raw type value from the reply.
     */
    public static int getNetworkTypeCode() {
        NetworkInfoData networkInfo = getNetworkInfo();
        if (networkInfo == null) {
            return -1;
        }
        return networkInfo.type;
    }

    /**
     * Queries the module on every call and returns null when the module is absent, the reply is a
     * sentinel, or parsing fails.
     */
    public static NetworkInfoData getNetworkInfo() {
        if (!sdkAvailable) {
            return null;
        }
        String info = queryDeviceInfo("getNetworkInfoJson");
        // Both sentinels would also make parse return null, since "{}" has no respCode and
        // "unknow" is not JSON, but filtering them here skips the logged exception.
        if ("{}".equals(info) || "unknow".equals(info)) {
            return null;
        } else {
            return NetworkInfoData.parse(info);
        }
    }

    public static String getImei(Context context) {
        // The module reply is returned as is, "" if the query failed, and is not stored in the
        // cache.
        if (sdkAvailable) {
            return queryDeviceInfo("getImei");
        }
        // getImeiImpl never returns null, so the system lookup runs at most once per process.
        if (DeviceInfoCache.imei == null) {
            Logger2.debug("DeviceInfoCache getIMEI");
            DeviceInfoCache.imei = getImeiImpl(context);
        }
        return DeviceInfoCache.imei;
    }

    public static String getSerial(Context context) {
        if (sdkAvailable) {
            return queryDeviceInfo("getSerial");
        }
        if (DeviceInfoCache.serial == null) {
            Logger2.debug("DeviceInfoCache getSerial");
            String value;
            // From API 28 the serial comes from Build.getSerial behind a READ_PHONE_STATE check;
            // older releases read the Build.SERIAL field.
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                value = getSerialOnAndroidP(context);
            } else {
                Logger2.debug("DeviceInfoCache getSerial from System API");
                value = android.os.Build.SERIAL;
            }
            // A null result (no permission or an exception on API 28+) is stored as "", so the
            // lookup is not retried.
            DeviceInfoCache.serial = value == null ? "" : value;
        }
        return DeviceInfoCache.serial;
    }

    public static String getNetworkType() {
        if (sdkAvailable) {
            return queryDeviceInfo("getNetworkType");
        }
        // There is no system fallback for the network type name.
        return null;
    }

    public static String getMacAddress(Context context) {
        if (sdkAvailable) {
            return queryDeviceInfo("getMacAddress");
        }
        // getMacAddressImpl can return null, which leaves the cache empty, so later calls repeat
        // the lookup until a non-null value is obtained.
        if (DeviceInfoCache.macAddress == null) {
            Logger2.debug("DeviceInfoCache getMacAddr");
            DeviceInfoCache.macAddress = getMacAddressImpl(context);
        }
        return DeviceInfoCache.macAddress;
    }

    public static String getAndroidId(Context context) {
        if (sdkAvailable) {
            // The Android ID is requested from the module under the "getUDID" method id.
            return queryDeviceInfo("getUDID");
        }
        if (DeviceInfoCache.androidId == null) {
            Logger2.debug("DeviceInfoCache getAndroidID from System API");
            DeviceInfoCache.androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Normalized to "" so the null check above treats the value as already fetched.
            if (DeviceInfoCache.androidId == null) {
                DeviceInfoCache.androidId = "";
            }
        }
        return DeviceInfoCache.androidId;
    }

    /**
     * Lazily created singleton that turns asynchronous module replies into onNoNetwork or
     * onNetworkType calls on every registered callback.
     */
    public static class DeviceInfoCallbackHub {
        public interface DeviceInfoCallback {
            void onNoNetwork();

            void onNetworkType(int bizCode);
        }

        /**
         * volatile so that the double-checked read in getInstance sees a fully constructed hub.
         */
        private volatile static DeviceInfoCallbackHub instance = null;
        /**
         * A HashSet, so adding the same callback twice keeps one entry, and notification order is
         * not defined.
         */
        private final Set<DeviceInfoCallback> callbacks;

        private DeviceInfoCallbackHub() {
            callbacks = new HashSet<>();

            // Without the module the hub still exists and accepts callbacks, but it never
            // registers with ModulesManager, so they are never invoked.
            if (!sdkAvailable) {
                Logger2.warn("WARNING: NO DEVICE_INFO_SDK_EXIST!");
                return;
            }
            ModulesManager.getInst().addModuleCallback("mpay", true, "deviceInfo", new ModulesCallback() {
                @Override
                public void extendFuncCallback(String method, String funcCode, String result) {
                    Logger2.debug("DeviceInfoCache extendFuncCallback: " + method + " " + funcCode + " " + result);
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    // Only replies whose text contains "getNetworkInfoJson" are treated as network
                    // info; replies to other methods are ignored.
                    if (!result.contains("getNetworkInfoJson")) {
                        return;
                    }

                    // A reply that fails to parse or has a non-zero respCode is reported as no
                    // network; otherwise the parsed type goes to listeners.
                    NetworkInfoData networkInfoData = NetworkInfoData.parse(result);
                    if (networkInfoData == null) {
                        notifyNoNetwork();
                    } else {
                        notifyNetworkType(networkInfoData.type);
                    }
                }
            });
        }

        /**
         * The first check avoids locking once the hub exists. The second check, inside the lock,
         * stops two racing threads from each building a hub and registering the module callback
         * twice.
         */
        public static DeviceInfoCallbackHub getInstance() {
            if (instance == null) {
                synchronized (DeviceInfoCallbackHub.class) {
                    if (instance == null) {
                        instance = new DeviceInfoCallbackHub();
                    }
                }
            }
            return instance;
        }

        private void notifyNetworkType(int bizCode) {
            for (DeviceInfoCallback cb : callbacks) {
                cb.onNetworkType(bizCode);
            }
        }

        private void notifyNoNetwork() {
            for (DeviceInfoCallback cb : callbacks) {
                cb.onNoNetwork();
            }
        }

        /**
         * A null callback is ignored, and there is no way to remove a callback once added.
         */
        public void addCallback(DeviceInfoCallback callback) {
            if (callback == null) {
                return;
            }
            callbacks.add(callback);
        }
    }

    /**
     * Returns "" when permission is granted but the serial is null. It returns null when
     * READ_PHONE_STATE is missing or any exception occurs, and the caller maps that null to "".
     */
    private static String getSerialOnAndroidP(Context context) {
        try {
            boolean hasReadPhoneStatePermission = PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE");
            if (hasReadPhoneStatePermission) {
                Logger2.debug("DeviceInfoCache getSerialOnAndroidP from System API");
                String value = android.os.Build.getSerial();
                if (value == null) {
                    value = "";
                }
                return value;
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }

    private static boolean isSdkAvailable() {
        // The module counts as present only if ModulesManager exists and a UDID query does not
        // come back empty. queryDeviceInfo returns "" on any exception.
        return SdkAvailability.isModulesManagerPresent() && !"".equals(queryDeviceInfo("getUDID"));
    }

    /**
     * Never returns null. It yields "" when the permission is missing, the device id is null, or
     * the lookup throws.
     */
    private static String getImeiImpl(Context context) {
        String imei = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean hasReadPhoneStatePermission = PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE");
            if (hasReadPhoneStatePermission) {
                Logger2.debug("DeviceInfoCache getIMEIImpl from System API");
                imei = manager.getDeviceId();
                if (imei == null) {
                    imei = "";
                }
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    private static String getMacAddressImpl(Context context) {
        // Returns null on API 23 or later without checking any permission, because the ||
        // short-circuits; below 23 it returns null when ACCESS_WIFI_STATE is not held.
        if (Build.VERSION.SDK_INT >= 23 ||
                !PermissionUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
            return null;
        }

        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // The connection info is fetched through HookManager.getConnectionInfo, and a null result
        // makes the method return null.
        WifiInfo info = HookManager.getConnectionInfo(wifiManager);
        if (info != null) {
            Logger2.debug("DeviceInfoCache getMacAddrImpl from System API");
            String macAddress = info.getMacAddress();
            if (macAddress == null) {
                macAddress = "";
            }
            return macAddress;

        }

        return null;
    }

    /**
     * Sends {"methodId": methodId} to the "deviceInfo" extension under "mpay" and returns the
     * reply unchanged. Any exception, from building the JSON or from the module call, yields "".
     */
    private static String queryDeviceInfo(String methodId) {
        String res;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", methodId);
            res = ModulesManager.getInst().extendFunc("mpay", "deviceInfo", jsonObject.toString());
            Logger2.debug("DeviceInfoCache getDeviceInfo: " + methodId + " " + res);
        } catch (Exception e) {
            Logger2.logException(e);
            res = "";
        }
        return res;
    }
}
