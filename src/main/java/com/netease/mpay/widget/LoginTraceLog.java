/*
 * Records each stage of a login as a client-log event. The event name and optional status wrap a
 * login-data object built from SdkContext's last login type, with an optional result, code and
 * webview flag, and are saved under the step "channel_login_flow". Two pieces of static state link
 * the calls. The first is a pending login-type stage opened by traceSpecTypeStart. The second is
 * the last request error pushed by pushReqError. Most start calls and traceLoginDone first close a
 * stage left open by reporting it as failed. Failure reports (result 1) replace the passed code
 * with the stored error code.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mpay.Logger2;
import com.netease.mpay.context.SdkContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTraceLog {
    /**
     * Non-null only between traceSpecTypeStart and the report that closes that stage; holds the
     * login type seen at start.
     */
    private static SpecTypeData specTypeData;

    private static class ReqErrStore {
        private int errCode = 0;
        private String errMsg = "";

        /**
         * Returns the stored code and resets it to 0, so each pushed error is reported at most
         * once; a second call returns 0 until a new error is pushed.
         */
        private int takeErrCode() {
            int ret = errCode;
            errCode = 0;
            return ret;
        }

        private void storeErr(int reqErrCode, String reqErrMsg) {
            Logger2.debug("MpayClientLog MpayReqErrData push: " + reqErrCode + ", " + reqErrMsg);
            errCode = reqErrCode;
            errMsg = reqErrMsg;
        }
    }

    private static class LoginTypeNames {
        /**
         * Codes without a mapping give "unknown"; for example 14 gives "mobile2" and 6 gives
         * "unknown".
         */
        public static String nameOf(int ltCode) {
            switch (ltCode) {
                case 1:
                    return "netease";
                case 2:
                    return "guest";
                case 7:
                    return "mobile";
                case 9:
                    return "wechat";
                case 10:
                    return "qq";
                case 14:
                    return "mobile2";
                case 17:
                    return "qrcode";
                case 18:
                    return "battlenet";
                case 21:
                    return "douyin";
                case 24:
                    return "dashen";
                case 25:
                    return "urs_oauth";
                case 3:
                    return "weibo";
                case 4:
                    return "facebook";
                case 5:
                    return "google";
                case 19:
                    return "yixin";
                case 22:
                    return "apple";
                case 29:
                    return "kk";
                case 30:
                    return "douyin_cloud_game";
                default:
                    return "unknown";
            }
        }
    }

    private static class SpecTypeData {
        public final String loginType;

        public SpecTypeData(String loginType) {
            this.loginType = loginType;
        }
    }

    private static final ReqErrStore reqErrStore = new ReqErrStore();

    public static void traceLoginStart() {
        // The login scene is set before the start event is built, and the event has neither status
        // nor event data.
        SdkContext.getInstance().setLoginScene();
        JSONObject eventData = buildEventData("login_start", null, null);
        sendClientLog(MCountTracker.getInstance().getAppContext(), eventData);
    }

    /**
     * An open stage is closed first. Any non-zero result is collapsed to 1 in the login data,
     * while the raw value goes into status; result 3 gives result 1 and status 3. SdkContext is
     * reset only after the log is sent.
     */
    public static void traceLoginDone(int result) {
        checkSpecTypeData();

        JSONObject loginData = buildLoginData(currentLoginType(), result == 0 ? 0 : 1, null, null);
        JSONObject eventData = buildEventData("login_done", result, loginData);
        sendClientLog(MCountTracker.getInstance().getAppContext(), eventData);
        SdkContext.getInstance().reset();
    }

    /**
     * Any earlier open stage is closed first, so at most one stage is pending at a time.
     */
    public static void traceSpecTypeStart() {
        checkSpecTypeData();

        String loginType = currentLoginType();
        specTypeData = new SpecTypeData(loginType);

        JSONObject loginData = buildLoginData(loginType, null, null, null);
        JSONObject eventData = buildEventData("login_spec_type_start", null, loginData);
        sendClientLog(MCountTracker.getInstance().getAppContext(), eventData);
    }

    /**
     * Does nothing when no stage is open. On a login-type mismatch it still reports, using the
     * current type, and clears the pending stage.
     */
    public static void traceLoginSpecTypeDone(int result, int code) {
        if (specTypeData == null) {
            Logger2.debug("MpayClientLog traceLoginSpecTypeDone: no cached specTypeData, ignore.");
            return;
        }

        final String loginType = currentLoginType();
        if (!TextUtils.equals(specTypeData.loginType, loginType)) {
            Logger2.debug("MpayClientLog traceLoginSpecTypeDone: specTypeData mismatch, may be a bug.");
        }
        specTypeData = null;

        reportSpecTypeDone(loginType, result, code);
    }

    public static void traceGetTokenStart(boolean isWebView) {
        checkSpecTypeData();

        JSONObject loginData = buildLoginData(currentLoginType(), null, null, isWebView);
        JSONObject eventData = buildEventData("login_get_token_start", null, loginData);
        sendClientLog(MCountTracker.getInstance().getAppContext(), eventData);
    }

    /**
     * Unlike the start call, this does not close a pending stage. For result 1 the passed code is
     * replaced by the stored error code, or 0 when none was pushed.
     */
    public static void traceGetTokenDone(int result, int code, boolean isWebView) {
        if (result == 1) {
            code = reqErrStore.takeErrCode();
        }
        JSONObject loginData = buildLoginData(currentLoginType(),
                result, code, isWebView);
        JSONObject eventData = buildEventData("login_get_token_done", null, loginData);
        sendClientLog(MCountTracker.getInstance().getAppContext(), eventData);
    }

    public static void traceTokenVerifyStart() {
        checkSpecTypeData();

        JSONObject loginData = buildLoginData(currentLoginType(), null, null, null);
        JSONObject eventData = buildEventData("login_token_verify_start", null, loginData);
        sendClientLog(MCountTracker.getInstance().getAppContext(), eventData);
    }

    /**
     * Like traceGetTokenDone, a result of 1 swaps in the stored error code.
     */
    public static void traceTokenVerifyDone(int result, int code) {
        if (result == 1) {
            code = reqErrStore.takeErrCode();
        }
        JSONObject loginData = buildLoginData(currentLoginType(), result, code, null);
        JSONObject eventData = buildEventData("login_token_verify_done", null, loginData);
        sendClientLog(MCountTracker.getInstance().getAppContext(), eventData);
    }

    /**
     * A later push overwrites an earlier one that has not been taken yet.
     */
    public static void pushReqError(int reqErrCode, String reqErrMsg) {
        reqErrStore.storeErr(reqErrCode, reqErrMsg);
    }

    public static String getTransId2() {
        return ClientLogAgent.getInst().getTransId();
    }

    public static String getUniTransId() {
        String uniTransId = ClientLogAgent.getInst().getUniTransactionId();
        // A null id from the agent is returned as "".
        return uniTransId == null ? "" : uniTransId;
    }

    /**
     * Events are dropped silently when there is no app context or no data.
     */
    private static void sendClientLog(Context context, JSONObject data) {
        if ((context == null) || (data == null)) {
            return;
        }
        Logger2.debug("MpayClientLog channelLoginFlow: " + data);
        Map<String, Object> logInfo = new HashMap<>();
        logInfo.put("step", "channel_login_flow");
        logInfo.put("raw_info", data);
        ClientLogAgent.getInst().saveClientLog(context, logInfo);
    }

    /**
     * putOpt skips null values, so the status and event_data keys are simply absent when not
     * given.
     */
    private static JSONObject buildEventData(String eventName, Integer status, JSONObject dataJson) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("event_name", eventName);
            ret.putOpt("status", status);
            ret.putOpt("event_data", dataJson);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return ret;
    }

    /**
     * login_type is always written. result and code appear only when non-null, and is_webview
     * appears as 1 or 0 only when the flag is given.
     */
    private static JSONObject buildLoginData(String loginType, Integer result, Integer code, Boolean isWebView) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("login_type", loginType);
            ret.putOpt("result", result);
            ret.putOpt("code", code);
            if (isWebView != null) {
                ret.put("is_webview", isWebView ? 1 : 0);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return ret;
    }

    private static void checkSpecTypeData() {
        if (specTypeData != null) {
            Logger2.debug(String.format("MpayClientLog checkSpecTypeData: %s start with no done, supplement one.",
                    specTypeData.loginType));
            final String loginType = specTypeData.loginType;
            specTypeData = null;

            // The supplemented report passes result 1 with code 0, but reportSpecTypeDone may
            // still swap in the stored error code for some login types.
            reportSpecTypeDone(loginType, 1, 0);
        }
    }

    private static void reportSpecTypeDone(String loginType, int result, int code) {
        // Only the "mobile", "mobile2" and "netease" types take the stored error code on failure;
        // all others keep the code passed in.
        if (result == 1 && ("mobile".equals(loginType) || "mobile2".equals(loginType) || "netease".equals(loginType))) {
            code = reqErrStore.takeErrCode();
        }
        JSONObject loginData = buildLoginData(loginType, result, code, null);
        JSONObject eventData = buildEventData("login_spec_type_done", null, loginData);
        sendClientLog(MCountTracker.getInstance().getAppContext(), eventData);
    }

    private static String currentLoginType() {
        return LoginTypeNames.nameOf(SdkContext.getInstance().getLastLoginType());
    }
}
