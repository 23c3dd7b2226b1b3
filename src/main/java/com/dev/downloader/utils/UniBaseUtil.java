/*
 * Fills a ReportInfo with device and SDK details, mostly taken from ModulesManager.extendFunc
 * calls that name a module and a JSON method id. It also reads the SDK's debug flag. Failures are
 * contained per group of fields, leaving those fields unchanged.
 */
package com.dev.downloader.utils;

import android.os.Build;

import com.dev.downloader.model.ReportInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;

public class UniBaseUtil {
    private final static String TAG = UniBaseUtil.class.getSimpleName();

    public static String getTransId() {
        // Returns whatever string the module call gives, without checking it.
        return ModulesManager.getInst().extendFunc("orbit3.4.0_beta3", "deviceInfo", "{\"methodId\":\"getTransId\"}");
    }

    public static void setOnStart(final ReportInfo reportInfo) {
        if (reportInfo == null) {
            return;
        }
        reportInfo.os_name = "android";
        reportInfo.mobile_type = Build.MODEL;
        reportInfo.os_ver = Build.VERSION.RELEASE;
        // An exception here skips the remaining assignments in this block, so a failed transid
        // call also leaves udid and network_isp as they were.
        try {
            reportInfo.transid = getTransId();
            reportInfo.udid = ModulesManager.getInst().extendFunc("orbit3.4.0_beta3", "deviceInfo", "{\"methodId\":\"getUDID\"}");
            reportInfo.network_isp = "LawNotPermitted";
        } catch (Exception ignore) {
        }
        // These calls are outside any try, so their exceptions reach the caller.
        reportInfo.network = ModulesManager.getInst().extendFunc("orbit3.4.0_beta3", "deviceInfo", "{\"methodId\":\"getNetworkType\"}");
        String wifiSignal = ModulesManager.getInst().extendFunc("orbit3.4.0_beta3", "deviceInfo", "{\"methodId\":\"getWifiSignal\"}");
        // A null, non-numeric or out-of-range value throws NumberFormatException and leaves
        // network_signal unchanged.
        try {
            reportInfo.network_signal = Short.parseShort(wifiSignal);
        } catch (NumberFormatException ignore) {
        }
        reportInfo.timezone = ModulesManager.getInst().extendFunc("orbit3.4.0_beta3", "deviceInfo", "{\"methodId\":\"getTimeZone\"}");
        reportInfo.areazone = ModulesManager.getInst().extendFunc("orbit3.4.0_beta3", "deviceInfo", "{\"methodId\":\"getAreaZone\"}");
        reportInfo.udt_ver = "3.4.0_beta3";
        // Catching Throwable also covers errors such as absent SDK classes, which are logged as
        // warnings.
        try {
            reportInfo.unisdk_ver = (SdkMgr.getBaseVersion());
            reportInfo.app_channel = (SdkMgr.getInst().getAppChannel());
        } catch (Throwable e) {
            LogUtil.w(TAG, "" + e);
        }
    }

    /**
     * Returns false when reading the flag throws.
     */
    public static boolean isUniSdkDebugOn() {
        boolean debug = false;
        try {
            debug = UniSdkUtils.isDebug;
        } catch (Throwable e) {
            LogUtil.w(TAG, "" + e);
        }
        return debug;
    }

}
