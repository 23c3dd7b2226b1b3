/*
 * Static helpers that collect device, OS, CPU, memory, battery, storage and display facts, mostly
 * by writing them into a caller-supplied JSONObject under fixed keys and also returning the raw
 * value. Several results are cached in static fields after their first successful computation and
 * reused for the rest of the process: the ActivityManager, core count, min and max CPU frequency,
 * and the sandboxed webview pid. Reflection reaches platform APIs that are not public, and every
 * such failure falls back to a default instead of throwing. The class also checks notification
 * permission, opens notification settings, shows an alert dialog, and stores a launch state that
 * is read first from the "LaunchArchive" preferences and then from manifest meta-data.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import androidx.core.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.util.cutout.CutoutUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Created lazily by getActivityManager from the first context passed in and shared by
     * isServiceRunning and getMemoryInfo; getPrfileInfo fetches its own instance instead.
     */
    private static ActivityManager activityManager = null;
    /**
     * -1 means "not computed yet"; getCpuFrep never returns -1 (failure gives 0), so the sysfs
     * scan runs at most once per process.
     */
    private static int _maxCpuFrep = -1;
    private static int _minCpuFrep = -1;
    /**
     * 0 means "not computed yet"; availableProcessors reports at least one core, so the value is
     * filled on first use.
     */
    private static int _cpuCount = 0;
    /**
     * Reported unchanged as "initResult" by getCutoutInfo; within this class it is never assigned
     * beyond its initial 0.
     */
    public static int CutoutInfo_initResult = 0;
    /**
     * -1 means no webview pid found yet; once a matching process is found, its pid is kept and the
     * service scan is skipped on later calls.
     */
    private static int CUR_WEBVIEW_PID = -1;

    /**
     * Looks up the BuildEx class by reflection and compares its OS brand, ignoring case, with
     * "harmony". Any Throwable, including the class being absent on other vendors' devices, gives
     * false. invoke passes the Class object as receiver, which a static method ignores.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> clazz = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = clazz.getMethod("getOsBrand").invoke(clazz);
            if (null != osBrand) {
                if ("harmony".equalsIgnoreCase(osBrand.toString())) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Sends a two-element array [key, default as 1 or 0] to Efunction.getKV and parses the "value"
     * field of the JSON reply; any positive number means enabled. For example, def=true sends
     * ["useCustomCache",1], and a reply of {"value":0} returns false. If the reply is not JSON or
     * lacks "value", def is returned unchanged.
     */
    public static boolean isSettingEnableCustomCache(boolean def){
        boolean enble = def;
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("useCustomCache");
        jsonArray.put(enble ? 1 : 0);
        String retStr = Efunction.getInstance().getKV(jsonArray);
        try {
            JSONObject retJson = new JSONObject(retStr);
            Long value = retJson.getLong("value");
            return value > 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return enble;
        }
    }

    /**
     * A null target is ignored. On HarmonyOS both "isHarmony" and "harmonyVersion" are written,
     * and the version may be an empty string when the system property is unset; elsewhere only
     * isHarmony=false is written.
     */
    public static void getHarmonyOsInfo(JSONObject jsonObject){
        if (jsonObject == null) {
            return;
        }
        try {
            if (isHarmonyOs()) {
                jsonObject.put("isHarmony", true);
                jsonObject.put("harmonyVersion", getHarmonyOSVersion());
            } else {
                jsonObject.put("isHarmony", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the hidden SystemProperties.get(String) by reflection. Both an empty result and any
     * reflective failure collapse to defaultValue, so callers never see null unless they pass null
     * as the default.
     */
    private static String getProp(String property, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            value = (String) method.invoke(clazz,property);
            if (TextUtils.isEmpty(value)){
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            value = defaultValue;
        }
        return value;
    }

    /**
     * Returns null on non-Harmony devices and "" on Harmony devices whose version property is
     * empty or unreadable, so callers can tell the two cases apart.
     */
    public static String getHarmonyOSVersion() {
        if (isHarmonyOs()) {
            try {
                return getProp("hw_sc.build.platform.version", "");
            } catch (Throwable e){
                // ignore
            }
        }
        return null;
    }

    /**
     * Builds one flat object of identity, network and app fields from the SDK manager and
     * UniSdkUtils, then adds the cutout and display keys. Only JSONException is caught, so the
     * context must be both an Activity (for the cutout queries) and a Client (for the permission
     * check); otherwise the ClassCastException reaches the caller.
     */
    public static JSONObject getSdkDeviceInfo(Context context) {
	    JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("udid", SdkMgr.getInst().getUdid());
            jsonObject.put("device_model", UniSdkUtils.getMobileModel());
            jsonObject.put("os_name", SdkMgr.getInst().getPlatform());
            jsonObject.put("os_ver", UniSdkUtils.getMobileVersion());
            jsonObject.put("oaid", SdkMgr.getInst().getPropStr("OAID"));
            jsonObject.put("username", SdkMgr.getInst().getPropStr("USR_NAME"));
            jsonObject.put("mac_addr", UniSdkUtils.getMacAddress(context));
            jsonObject.put("unisdk_deviceid", UniSdkUtils.getDeviceUDID(context));
            jsonObject.put("imei", UniSdkUtils.getMobileIMEI(context));
            jsonObject.put("network", SdkMgr.getInst().getPropStr("SDC_LOG_APP_NETWORK"));
            jsonObject.put("isp", SdkMgr.getInst().getPropStr("SDC_LOG_APP_ISP"));
            // The engine version is not queried; the literal "unknow" is always sent.
            jsonObject.put("engine_ver", "unknow");
            jsonObject.put("app_ver", UniSdkUtils.getAppVersionName(context));
            jsonObject.put("transid", UniSdkUtils.getTransid(context));
            jsonObject.put("is_emulator", UniSdkUtils.isEmulator(context));
            jsonObject.put("is_root", UniSdkUtils.isDeviceRooted());
            jsonObject.put("old_accountid", SdkMgr.getInst().getPropStr("ORIGIN_GUEST_UID"));
            jsonObject.put("device_ip", SdkMgr.getInst().getPropStr("DEVICE_IP"));
            jsonObject.put("first_deviceid", SdkMgr.getInst().getPropStr("UNISDK_FIRST_DEVICE_ID"));

            //添加刘海屏CutoutInfo细节：
            getCutoutInfo(context, jsonObject);
			
            // Reads the READ_PHONE_STATE grant through the "Permission" plugin of the Client and
            // records it as 1 or 0.
            jsonObject.put("phone_st_per", ((PluginPermission) ((Client)context).getPlugin("Permission")).hasPermission("android.permission.READ_PHONE_STATE") ? 1 : 0);
        }catch (JSONException e) {
            e.printStackTrace();
        }
	    return jsonObject;
    }

    /**
     * Casts context to Activity for every CutoutUtil query. The width/height array is read as
     * [width, height] and the position array as [left, top, right, bottom], so those utilities
     * must return arrays of at least two and four elements.
     */
    public static void getCutoutInfo(Context context, JSONObject jsonObject) {
        try {
            boolean hasCutout = CutoutUtil.hasCutout((Activity) context);
            boolean hasWaterfall = CutoutUtil.hasWaterfall((Activity) context);
            int[] cutoutWidthHeight = CutoutUtil.getCutoutWidthHeight((Activity) context);
            int[] cutoutPosition = CutoutUtil.getCutoutPosition((Activity) context);

            //从UniSdkUtils中读取设备分辨率
            int[] pix = UniSdkUtils.getDisplayPixels(context);

            jsonObject.put("hasCutout", hasCutout ? 1 : 0);
            jsonObject.put("hasWaterfall", hasWaterfall ? 1 : 0);
            jsonObject.put("initResult", CutoutInfo_initResult);
            jsonObject.put("cw", cutoutWidthHeight[0]);
            jsonObject.put("ch", cutoutWidthHeight[1]);
            jsonObject.put("cl", cutoutPosition[0]);
            jsonObject.put("ct", cutoutPosition[1]);
            jsonObject.put("cr", cutoutPosition[2]);
            jsonObject.put("cb", cutoutPosition[3]);

            // The same display pixel pair is written under two key pairs, short ("w","h") and long
            // ("device_width","device_height"), so consumers of either naming keep working.
            jsonObject.put("w", pix[0]);
            jsonObject.put("h", pix[1]);

            jsonObject.put("device_width", pix[0]);
            jsonObject.put("device_height", pix[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Lazily caches the service from whichever context arrives first; later contexts are ignored
     * once the field is set.
     */
    public static ActivityManager getActivityManager(Context context) {
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

    /**
     * Compares the fully qualified class name of each running service with className for an exact
     * match; a null or empty name returns false without querying the system.
     */
    public static boolean isServiceRunning(Context context, String className) {
        if(TextUtils.isEmpty(className))
        {
            return false;
        }
        // Only the first 100 running services reported are examined, so a match beyond that limit
        // is reported as not running.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = getActivityManager(context).getRunningServices(100);
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            if (serviceInfo.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the cache on first use; both getCpuCount overloads and getCpuFrep read the count
     * through here.
     */
    private static int getCpuCount() {
        if (_cpuCount == 0) {
            _cpuCount = Runtime.getRuntime().availableProcessors();
        }
        return _cpuCount;
    }

    public static int getCpuCount(JSONObject jsonObject) throws JSONException {
        if (_cpuCount == 0) {
            getCpuCount();
        }
        jsonObject.put("cpuCount", _cpuCount);
        return _cpuCount;
    }

    public static int getCurCpuFreq(JSONObject jsonObject) throws JSONException {
        //todo 当前CPU频率
        return 0;
    }

    /**
     * Spawns "cat" once per core to read that core's cpufreq limit from sysfs and folds the
     * readable values into a maximum or minimum. For example, with cores reporting 1800000,
     * 2400000 and an unreadable third core, max mode returns 2400000 and min mode returns 1800000.
     * One child process is started per core.
     */
    private static int getCpuFrep(boolean maxMode) {
        String cmdName = maxMode ? "/cpufreq/cpuinfo_max_freq" : "/cpufreq/cpuinfo_min_freq";
        int bestValue = -1;
        int value = 0;
        // The output is read in 24-byte chunks, joined into a string and trimmed before parsing,
        // so a trailing newline does not break Integer.parseInt.
        byte[] bs = new byte[24];
        InputStream inputStream = null;

        int count = getCpuCount();
        ProcessBuilder processBuilder = null;
        for (int i = 0; i < count; i++) {
            value = 0;
            String stringBuilder = "";
            try {
                String[] command = new String[2];
                command[0] = "/system/bin/cat";
                // Builds the per-core path, e.g. core 3 in max mode reads
                // /sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_max_freq.
                command[1] = "/sys/devices/system/cpu/cpu" + i + cmdName;
                processBuilder = new ProcessBuilder(command);
                Process process = processBuilder.start();
                inputStream = process.getInputStream();
                while(inputStream.read(bs) != -1) {
                    String str = new String(bs);
                    stringBuilder = stringBuilder + str;
                }
                inputStream.close();
                String valueStr = stringBuilder.trim();
                // A non-numeric or empty read throws NumberFormatException, which is caught, so
                // value stays 0 for that core.
                value = Integer.parseInt(valueStr);
            } catch(IOException e) {
                e.printStackTrace();
            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
            // CPUs whose read failed and left 0 are skipped; the first readable CPU seeds the result
            // and later ones only replace it when larger (max mode) or smaller (min mode).
            if(value > 0 && (bestValue == -1 || maxMode && value > bestValue || !maxMode && value < bestValue)) {
                bestValue = value;
            }
        }
        // Reached only when no CPU could be read (or zero cores reported), so callers get 0 instead
        // of -1.
        if(bestValue < 0) {
            bestValue = 0;
        }
        return bestValue;
    }

    /**
     * Computes once and then only republishes the cached value under "maxCpuFreq"; a result of 0
     * means no core could be read.
     */
    public static int getMaxCpuFreq(JSONObject jsonObject) throws JSONException {
        if(_maxCpuFrep == -1) {
            _maxCpuFrep = getCpuFrep(true);
        }
        jsonObject.put("maxCpuFreq", _maxCpuFrep);
        return _maxCpuFrep;
    }

    /**
     * Same caching as the max variant, but note the key is written as "minCpuFreqs", with a
     * trailing s, which consumers must match.
     */
    public static int getMinCpuFreq(JSONObject jsonObject) throws JSONException {
        if(_minCpuFrep == -1) {
            _minCpuFrep = getCpuFrep(false);
        }
        jsonObject.put("minCpuFreqs", _minCpuFrep);
        return _minCpuFrep;
    }

    /**
     * Always reports the placeholder "N/A"; no hardware lookup is made.
     */
    public static String getCpuName(JSONObject jsonObject) throws JSONException {
        String cpuName = "N/A";
        jsonObject.put("cpuName", cpuName);
        return cpuName;
    }

    /**
     * Counts the device as 64-bit when it lists at least one supported 64-bit ABI, and records 1
     * or 0 under "cpu64".
     */
    public static boolean isCpu64(JSONObject jsonObject) throws JSONException {
        boolean isCpu64 = false;
        if(Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            isCpu64 = true;
        }
        jsonObject.put("cpu64", isCpu64 ? 1 : 0);
        return isCpu64;
    }

    /**
     * Returns [available, total] RAM in bytes. totalMem exists only from Jelly Bean on; older
     * releases fall back to parsing /proc/meminfo.
     */
    public static long[] getMemoryInfo(Context context, JSONObject jsonObject) throws JSONException {
        long[] _info = new long[] {0, 0};
        ActivityManager am = getActivityManager(context);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        _info[0] = mi.availMem;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            _info[1] = mi.totalMem;
        } else {
            _info[1] = getTotalMemory();
        }
        jsonObject.put("ramAvailMem", _info[0]);
        jsonObject.put("ramTotalMem", _info[1]);
        return _info;
    }

    /**
     * Reads only the first line of /proc/meminfo, keeps every digit in it and scales kB to bytes.
     * For example, "MemTotal: 3809532 kB" gives 3809532 × 1024 = 3900960768. If the read fails
     * with an IOException, 0 is returned.
     */
    private static long getTotalMemory() {
        long full = 0;
        try {
            FileReader memFileReader = new FileReader("/proc/meminfo");
            BufferedReader memBReader = new BufferedReader(memFileReader, 8192);

            //read total mem
            String tmpMem = memBReader.readLine();
            char[] mems = tmpMem.toCharArray();
            StringBuffer sbuffer = new StringBuffer();
            for(char mem : mems) {
                if(mem >= '0' && mem <= '9') {
                    sbuffer.append(mem);
                }
            }
            full = Long.parseLong(sbuffer.toString()) * 1024;
        } catch(IOException e) {
            e.printStackTrace();
        }
        return full;
    }

	/**
	 * Searches up to 100 running services for a process whose name contains both "webview" and
	 * "sandboxed" and returns its pid. When nothing matches, the field stays -1, so the scan is
	 * retried on the next call. Any exception returns -1.
	 */
	private static int getWebviewProcessPid(Context context, ActivityManager am) {
        try {

            if (CUR_WEBVIEW_PID > -1) {
                return CUR_WEBVIEW_PID;
            }

            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
                String processName = runningServiceInfo.process;
                if (processName.indexOf("webview") > -1 && processName.indexOf("sandboxed") > -1) {
                    Log.i("Client Utils", "find webview pid:");
                    CUR_WEBVIEW_PID = runningServiceInfo.pid;
                    break;
                }
            }
            return CUR_WEBVIEW_PID;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

	/**
	 * Fills jsonObject with "self" memory data for this process, "webview" memory data when a
	 * sandboxed webview process is found, and "battery" data. It returns the serialized result,
	 * and the passed object is also modified in place.
	 */
	public static String getPrfileInfo(Context context, JSONObject jsonObject) {
        try {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            JSONObject selfJson = new JSONObject();
            getMemDatas(am, android.os.Process.myPid(), selfJson);
            jsonObject.put("self", selfJson);

            int webviewProcesspid = getWebviewProcessPid(context, am);
            if(webviewProcesspid != -1) {
                Log.i("Client Utils","find webview pid:" + webviewProcesspid);
                JSONObject webviewJson = new JSONObject();
                getMemDatas(am, webviewProcesspid, webviewJson);
                jsonObject.put("webview", webviewJson);
            }
            JSONObject batteryJson = new JSONObject();
            getBatteryData(context, batteryJson);
            jsonObject.put("battery", batteryJson);

        } catch(JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

	/**
	 * Queries memory for a single pid and reads element 0 of the result. From Marshmallow on, the
	 * full memory-stats map goes into "memStats" directly on dataJson; the per-heap
	 * Debug.MemoryInfo fields, which are in kilobytes, go into a nested "memInfo" object.
	 */
	private static String getMemDatas(ActivityManager am, int pid, JSONObject dataJson) {
        try {
            Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(new int[] {pid});
            JSONObject json = new JSONObject();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                dataJson.put("memStats", new JSONObject(memInfos[0].getMemoryStats()));
            }
            json.put("dalvikPrivateDirty", memInfos[0].dalvikPrivateDirty);
            json.put("dalvikPss", memInfos[0].dalvikPss);
            json.put("dalvikSharedDirty", memInfos[0].dalvikSharedDirty);
            json.put("nativePrivateDirty", memInfos[0].nativePrivateDirty);
            json.put("nativePss", memInfos[0].nativePss);
            json.put("nativeSharedDirty", memInfos[0].nativeSharedDirty);
            json.put("otherPrivateDirty", memInfos[0].otherPrivateDirty);
            json.put("otherPss", memInfos[0].otherPss);
            json.put("otherSharedDirty", memInfos[0].otherSharedDirty);
            // The clean and swappable totals are guarded by KitKat checks, so on older releases
            // those keys are absent rather than zero.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json.put("totalPrivateClean", memInfos[0].getTotalPrivateClean());
            }
            json.put("totalPrivateDirty", memInfos[0].getTotalPrivateDirty());
            json.put("totalPss", memInfos[0].getTotalPss());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json.put("totalSharedClean", memInfos[0].getTotalSharedClean());
            }
            json.put("totalSharedDirty", memInfos[0].getTotalSharedDirty());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json.put("totalSwappablePss", memInfos[0].getTotalSwappablePss());
            }
            dataJson.put("memInfo", json);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return dataJson.toString();
    }

    /**
     * Writes the battery properties straight into dataJson. Below Lollipop nothing is added and
     * the object is returned as it was, and any exception from the service is swallowed.
     */
    public static String getBatteryData(Context context, JSONObject dataJson) {
        try {
            JSONObject json = dataJson;
            BatteryManager manager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                json.put("chargeCounter", manager.getIntProperty(manager.BATTERY_PROPERTY_CHARGE_COUNTER));
                json.put("currentAverage", manager.getIntProperty(manager.BATTERY_PROPERTY_CURRENT_AVERAGE));
                json.put("currentNow", manager.getIntProperty(manager.BATTERY_PROPERTY_CURRENT_NOW));
                json.put("capacity", manager.getIntProperty(manager.BATTERY_PROPERTY_CAPACITY));
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                json.put("status", manager.getIntProperty(manager.BATTERY_PROPERTY_STATUS));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return dataJson.toString();
    }

    /**
     * Returns [total, available] bytes of the data partition, each computed as block size × block
     * count. Because bs is a long, the product does not overflow: 4096 × 1000000 blocks gives
     * 4096000000.
     */
    public static long[] getRomMemroy(JSONObject jsonObject) throws JSONException {
        long[] result = new long[] {0, 0};
        StatFs romInfo = new StatFs(Environment.getDataDirectory().getPath());
        long bs = romInfo.getBlockSize();
        long total = bs * romInfo.getBlockCount();
        long avail = bs * romInfo.getAvailableBlocks();
        result[0] = total;
        result[1] = avail;
        jsonObject.put("romTotalMem", result[0]);
        jsonObject.put("romAvailMem", result[1]);
        return result;
    }

    /**
     * Both values stay 0 unless external storage reports MEDIA_MOUNTED; the keys are written
     * either way.
     */
    public static long[] getSDCardMemory(JSONObject jsonObject) throws JSONException {
        long[] sdCardInfo = new long[2];
        String state = Environment.getExternalStorageState();

        if(Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            sdCardInfo[0] = blockSize * blockCount;
            sdCardInfo[1] = blockSize * availCount;
        }
        jsonObject.put("sdCardTotalMem", sdCardInfo[0]);
        jsonObject.put("sdCardAvailMem", sdCardInfo[1]);
        return sdCardInfo;
    }

    /**
     * Takes the third whitespace-separated token of the first line of /proc/version as the kernel
     * version, e.g. "Linux version 4.14.186 ..." gives "4.14.186". If the file cannot be read,
     * that entry stays the literal string "null". The other three entries come from Build fields.
     */
    public static String[] getVersion(JSONObject jsonObject) throws JSONException {
        String[] version = {"null","null","null","null"};
        String line = "";

        try {
            FileReader fr = new FileReader("/proc/version");

            BufferedReader reader = new BufferedReader(fr, 8192);
            line = reader.readLine();
            String[] tokens = line.split("\\s+");
            version[0] = tokens[2];
            reader.close();

        } catch(IOException e) {
        }
        version[1] = android.os.Build.VERSION.RELEASE;
        version[2] = android.os.Build.MODEL;
        version[3] = android.os.Build.DISPLAY;
        jsonObject.put("kernelVersion", version[0]);
        jsonObject.put("releaseVersion", version[1]);
        jsonObject.put("mobileModel", version[2]);
        jsonObject.put("displayVersion", version[3]);
        return version;
    }

    /**
     * Deletes depth-first: children go before their parent, so the final delete sees an empty
     * directory. Recursion stops at the first child that fails, which leaves the earlier deletions
     * in place, and the failure is returned as false. A plain file is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if(dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for(int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if(!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 获取通知权限
     * @param context
     * @return true 已打开 false 未打开
     */
    public static boolean isNotificationEnabled(Context context) {
        // From API 19 on, the answer comes from NotificationManagerCompat. Older releases call
        // AppOpsManager.checkOpNoThrow by reflection for the post-notification op of this uid and
        // package, and any reflective failure returns false.
        if (Build.VERSION.SDK_INT >= 19) {
            NotificationManagerCompat notification = NotificationManagerCompat.from(context);
            return notification.areNotificationsEnabled();
        } else {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            final int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotification = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // OP_POST_NOTIFICATION is a static field, so the object passed to get is ignored.
                int value = (int) opPostNotification.get(Integer.class);
                int result =((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg));
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 跳转去设置界面
     * @param context
     */
    public static void gotoSet(Context context) {
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            // android 5.0-7.1
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // 其他
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
	/**
	 * 获取屏幕刷新率
	 * @param context
	 */
	public static float getDeviceRefreshRate(Context context){
        // 60 Hz is returned below API 23, where Display.getMode does not exist, and whenever the
        // window service lookup throws.
        float refreshRate = 60;
        try{
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= 23) {
                refreshRate = d.getMode().getRefreshRate();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return refreshRate;
	}

	/**
	 * 展示弹框
	 * @param context
	 * @param title
	 * @param messgae
	 */
	public static void showAlert(Context context, String title, String messgae, String positiveButton, String negativeButton, DialogInterface.OnClickListener dialogPositiveClickListener, DialogInterface.OnClickListener dialogNegativeClickListener) {
		// Wraps UnisdkAlertDialog: sets title, message and both buttons with their listeners, then
		// shows the dialog immediately.
		UnisdkAlertDialog builder = new UnisdkAlertDialog(context);
		builder.setTitle(title);
		builder.setMsg(messgae);
		builder.setNegiveButton(negativeButton, dialogNegativeClickListener);
		builder.setPositiveButton(positiveButton, dialogPositiveClickListener);
		builder.show();
	}

    /**
     * 获取启动的状态
     *
     * @param context
     * @param def
     * @return
     */
    public static String getLaunchState(Context context, String def) {
        // Accepts only "s1" or "s2". The stored preference is checked first, then the manifest
        // meta-data, and def is returned when neither holds a valid value. For example, a
        // preference of "s3" with meta-data "s2" returns "s2".
        SharedPreferences preferences = context.getSharedPreferences("LaunchArchive", Context.MODE_PRIVATE);
        String state = preferences.getString("launch_state", "");
        if (state.equals("s1") || state.equals("s2")) {
            return state;
        } else {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // A manifest without meta-data leaves metaData null, which is treated as no value.
                state = applicationInfo.metaData != null ? applicationInfo.metaData.getString("launch_state", "") : "";
                if (state.equals("s1") || state.equals("s2")) {
                    return state;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    /**
     * 设置启动状态
     *
     * @param context
     * @param def
     * @return
     */
    public static String setLaunchState(Context context, String def) {
        // Stores def as the new launch state without checking it against "s1"/"s2" and always
        // returns an empty string.
        SharedPreferences preferences = context.getSharedPreferences("LaunchArchive", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("launch_state", def);
        // commit writes synchronously, so a getLaunchState call made right after this one sees the
        // new value.
        edit.commit();
        return "";
    }
}
