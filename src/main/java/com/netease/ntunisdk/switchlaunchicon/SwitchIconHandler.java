/*
 * Receives JSON requests, dispatches on methodId to the icon operations, and fills the same JSON
 * object with result and status fields. It sends that object back as a string through
 * SdkBase.extendFuncCall. Each operation ends by calling callback itself. If dispatch throws
 * first, handleRequest adds respCode 999 and calls back. Operations that need alias data first run
 * checkPrerequisites, which loads the shared state in SwitchIconAliases, and isAvailable gates
 * switching by device checks.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchIconHandler {

    public static final String TAG = "c";

    public final Context context;
    public final SdkBase sdk;

    public SwitchIconHandler(Context context, SdkBase sdk) {
        // Only the application context is kept, so the handler does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.sdk = sdk;
    }

    /**
     * Failures in extendFuncCall are logged, not rethrown. An operation that has already called
     * back therefore never reaches handleRequest's catch and calls back a second time.
     */
    public void callback(JSONObject json) {
        try {
            SliLogger.debug(TAG, "callback", "extendFuncCall: ", json);
            sdk.extendFuncCall(json.toString());
        } catch (Exception e) {
            SliLogger.error(TAG, "callback", e);
        }
    }

    /**
     * Returns true after it has already sent a failure reply, with errorCode 2, the alias error
     * message and respCode 0. Callers must return at once when it does.
     */
    public final boolean checkPrerequisites(JSONObject json) throws Exception {
        String result = SwitchIconAliases.checkAliasInfo(context);
        if (result != null) {
            JsonResultWriter.putError(json, SwitchIconConstants.ERROR_CODE_FAILURE, result);
            JsonResultWriter.putRespSuccess(json);
            callback(json);
            return true;
        }
        return false;
    }

    /**
     * The request object is reused as the reply. On an uncaught error, respCode 999 is added on
     * top of whatever fields were already set.
     */
    public void handleRequest(JSONObject json) {
        try {
            dispatchMethod(json);
        } catch (Throwable e) {
            try {
                JsonResultWriter.putRespException(json, e);
                callback(json);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The reply holds either an array of alias objects with errorCode 0, or errorCode 2 when no
     * alias was found. respCode is 0 in both cases.
     */
    public final void getAllLaunchIconInfo(JSONObject json) throws Exception {
        if (checkPrerequisites(json)) return;
        List<AliasIconInfo> all = SwitchIconAliases.getAllLaunchIconInfo(context);
        if (all != null) {
            JSONArray jsonArray = new JSONArray();
            for (AliasIconInfo info : all) {
                JSONObject jSingle = AliasIconInfo.toJson(info);
                jsonArray.put(jSingle);
            }
            json.put("result", jsonArray);
            JsonResultWriter.putSuccess(json);
        } else {
            JsonResultWriter.putError(json, SwitchIconConstants.ERROR_CODE_FAILURE, "failed to parse alias");
        }
        JsonResultWriter.putRespSuccess(json);
        callback(json);
    }

    public final void getCurrentLaunchIconInfo(JSONObject json) throws Exception {
        if (checkPrerequisites(json)) return;
        // Only the first enabled alias is reported. If none is enabled the reply carries errorCode
        // 2.
        final AliasIconInfo enabled = SwitchIconAliases.getEnabledLaunchIconInfo(context);
        if (enabled != null) {
            JSONObject jEnabled = AliasIconInfo.toJson(enabled);
            json.put("result", jEnabled);
            JsonResultWriter.putSuccess(json);
        } else {
            JsonResultWriter.putError(json, SwitchIconConstants.ERROR_CODE_FAILURE, "failed to parse alias");
        }
        JsonResultWriter.putRespSuccess(json);
        callback(json);
    }

    /**
     * Needs no alias data, so it skips checkPrerequisites. systemApiVersion is the raw SDK_INT,
     * for example 29 on API level 29.
     */
    public final void getDeviceInfo(JSONObject json) throws Exception {
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("isEmulator", UniSdkUtils.isEmulator(context));

        int version = Build.VERSION.SDK_INT;
        json.put("systemApiVersion", version);
        JsonResultWriter.putRespSuccess(json);
        JsonResultWriter.putSuccess(json);
        callback(json);
    }

    public final void dispatchMethod(JSONObject json) throws Throwable {
        // optString yields "" when methodId is missing, which falls to the default branch and gets
        // respCode 1.
        String methodId = json.optString(SwitchIconConstants.METHOD_ID);
        switch (methodId) {
            case SwitchIconConstants.M_IS_SUPPORTED:
                isSupported(json);
                break;
            case SwitchIconConstants.M_SWITCH_ICON:
                switchIcon(json);
                break;
            case SwitchIconConstants.M_GET_ALL_LAUNCH_ICON_INFO:
                getAllLaunchIconInfo(json);
                break;
            case SwitchIconConstants.M_GET_CURRENT_LAUNCH_ICON_INFO:
                getCurrentLaunchIconInfo(json);
                break;
            case SwitchIconConstants.M_GET_DEVICE_INFO:
                getDeviceInfo(json);
                break;
            default:
                JsonResultWriter.putResp(json, SwitchIconConstants.RESP_CODE_FAILURE, "method does not exist");
                callback(json);
        }
    }

    /**
     * Checks run in order and the first decisive one wins. The API level must be at least
     * SWITCH_LAUNCH_ICON_MIN_VERSION_LIMIT (default 21) and, when the max limit is positive, not
     * above it; for example, max 30 refuses API 31. Then IS_DSEMULATOR refuses the device, the
     * second emulator flag accepts it outright, a detected emulator refuses it, and any x86 ABI
     * refuses it.
     */
    public final boolean isAvailable() {
        final int version = Build.VERSION.SDK_INT;

        final int minSdkInt = SdkMgr.getInst().getPropInt("SWITCH_LAUNCH_ICON_MIN_VERSION_LIMIT", Build.VERSION_CODES.LOLLIPOP);
        if (version < minSdkInt) {
            return false;
        }

        final int maxSdkInt = SdkMgr.getInst().getPropInt("SWITCH_LAUNCH_ICON_MAX_VERSION_LIMIT", 0);
        if (maxSdkInt > 0 && version > maxSdkInt) {
            return false;
        }

        boolean isDsemulator = SdkMgr.getInst().getPropInt("IS_DSEMULATOR", 0) == 1;
        SliLogger.debug(TAG, "isAvailable", "isDsemulator: ", isDsemulator);
        if (isDsemulator) return false;

        boolean isMumu = SdkMgr.getInst().getPropInt("IS_MUMU", 0) == 1;
        SliLogger.debug(TAG, "isAvailable", "isMumu: ", isMumu);
        if (isMumu) return true;

        boolean isEmulator = UniSdkUtils.isEmulator(context);
        SliLogger.debug(TAG, "isAvailable", "isEmulator: ", isEmulator);
        if (isEmulator) return false;

        // Build.SUPPORTED_ABIS exists only from API 21, hence this guard. An ABI string such as
        // "x86_64" also matches "x86".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                boolean contains = abi.contains("x86");
                if (contains) {
                    SliLogger.debug(TAG, "isAvailable", "has x86");
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Both codes are set to success even when the device is unsupported. The answer is carried
     * only by the boolean result.
     */
    public final void isSupported(JSONObject json) throws Exception {
        final boolean isAvailable = isAvailable();
        json.put("result", isAvailable);
        JsonResultWriter.putRespSuccess(json);
        JsonResultWriter.putSuccess(json);
        callback(json);
    }

    public final void switchIcon(JSONObject json) throws Exception {
        // Availability is checked before the prerequisites, so an unsupported device gets
        // errorCode 3 without the manifest being read.
        if (!isAvailable()) {
            JsonResultWriter.putRespSuccess(json);
            JsonResultWriter.putError(json, SwitchIconConstants.ERROR_CODE_UNSUPPORTED, "unsupported device");
            callback(json);
            return;
        }

        if (checkPrerequisites(json)) return;

        String iconName = json.optString(SwitchIconConstants.A_ICON_NAME);
        // An empty name, or the default icon's resource entry name, is normalized to "default", so
        // callers may pass either form.
        if (TextUtils.isEmpty(iconName) || SwitchIconAliases.isDefaultIconName(iconName)) {
            iconName = SwitchIconConstants.DEFAULT_ICON_NAME;
        }

        // check alias name
        final boolean hasAliasName = SwitchIconAliases.hasAliasName(iconName);
        if (!hasAliasName) {
            SliLogger.debug(TAG, "switchIcon", "invalid iconName: ", iconName);
            JsonResultWriter.putRespSuccess(json);
            JsonResultWriter.putError(json, SwitchIconConstants.RESP_CODE_FAILURE, "invalid iconName");
            callback(json);
            return;
        }

        // Any message returned here is reported with errorCode 999. If KillSelfAfterSwitch ends
        // the process inside this call, the callback below is never reached.
        String msg = SwitchIconAliases.switchIcon(context, iconName);
        if (msg != null) {
            JsonResultWriter.putError(json, SwitchIconConstants.ERROR_CODE_EXCEPTION, msg);
        } else {
            JsonResultWriter.putSuccess(json);
        }
        JsonResultWriter.putRespSuccess(json);
        callback(json);
    }
}
