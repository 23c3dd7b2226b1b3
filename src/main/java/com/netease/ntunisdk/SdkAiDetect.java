/*
 * Routes AI detection requests that arrive through extendFunc to GLIdentifySdk and reports the
 * outcomes back to the game. The login, game-login-success and check-order paths each build an
 * IdentifyData from the request JSON, falling back to properties for missing fields. Each picks a
 * business type from the scene held in the AI_GLDT_ALL property and starts identification. Its
 * result callback first POSTs to refresh_realname_status, then sends the game an aiDetectRefresh
 * call and a fromAiDetect result through ntExtendFunc. preGlsToken and preGlsCbTime are shared so
 * a repeat game-login-success for the same token is skipped within a time window; init must run
 * first to register the method ids and initialise GLIdentifySdk.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.gl.glidentify.GLIdentifySdk;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.video.utils.DLog;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.function.ExtendFunc;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SdkBase channel that acts only through detection: its login, payment and account methods are
 * empty or return null, and all work enters through the two extendFunc overloads.
 */
@SuppressWarnings({"unused", "UnusedAssignment"})
public class SdkAiDetect extends SdkBase {
    private static final String TAG = "SdkAiDetect";
    private static final String VER = "1.4.5";

    private static final String CHANNEL = "ngaidetect";

    // Default skip window in milliseconds: 5 * 60 * 1000 = 300000 ms, five minutes. The
    // GLS_TIME_INTERVAL property can override it.
    private static final long GLS_TIME_INTERVAL = 5 * 60 * 1000;

    // These method ids are matched ignoring case. METHOD_START_4L and METHOD_START_4GLS are served
    // by the single-string extendFunc, and METHOD_START_4CO only by the overload that carries an
    // OrderInfo.
    private static final String METHOD_START_4L = "aiDetect4Login";
    private static final String METHOD_START_4GLS = "aiDetect4GameLoginSuc";
    private static final String METHOD_START_4CO = "aiDetect4CheckOrder";

    // Honoured only when the request's channel field is exactly aidetect.
    private static final String METHOD_START_IDENTIFY = "startIdentify";

    // Created lazily on the main looper by aiDetect4CheckOrderCb and then reused, so delayed order
    // results run on the UI thread.
    private Handler coDelayHandler;

    // Set from the DEBUG_MODE property in init or by setDebugMode. It is read only in init, where
    // it or UniSdkUtils.isDebug turns on DLog output, so a later setDebugMode call does not change
    // logging.
    private boolean debugMode = false;

    // Token and start time of the last login or game-login-success detection. They start as an
    // empty token and zero, so a first call with an empty token passes the check anyway, because
    // now minus 0 far exceeds any window.
    private String preGlsToken = "";
    private long preGlsCbTime = 0;

    // Marks the instance with three INNER_MODE features through setFeature before init runs.
    public SdkAiDetect(Context context) {
        super(context);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_AI_DETECT", true);
    }

    // Registers the four method ids with ExtendFunc. It then calls finishInit(1) without
    // initialising GLIdentifySdk when JF_GAMEID is empty; otherwise it initialises GLIdentifySdk
    // and calls finishInit(0). A failed registration is only logged, so init still finishes.
    @Override
    public void init(OnFinishInitListener callback) {
        UniSdkUtils.i(TAG, "init, version:" + getSDKVersion());

        debugMode = (1 == SdkMgr.getInst().getPropInt("DEBUG_MODE", 0));
        String appKey = SdkMgr.getInst().getPropStr("JF_GAMEID");
        try {
            ExtendFunc.register(METHOD_START_4CO, this);
            ExtendFunc.register(METHOD_START_4GLS, this);
            ExtendFunc.register(METHOD_START_4L, this);

            ExtendFunc.register(METHOD_START_IDENTIFY, this);
        } catch (Throwable e) {
            // Catching Throwable also covers linkage errors from the base library, not just
            // exceptions.
            UniSdkUtils.w(TAG, "your ntunisdk base version should upgrade to 1.6.3 or later");
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "AppKey :" + appKey);
        if (TextUtils.isEmpty(appKey)) {
            callback.finishInit(1);
        } else {
            if (debugMode || UniSdkUtils.isDebug) {
                DLog.enableLog();
            }
            GLIdentifySdk.init(myCtx);
            callback.finishInit(0);
        }
    }

    // The payment, account and login entry points are no-ops and the session getters return null;
    // this channel never drives login or pay itself.
    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return VER;
    }

    // Dispatches a single-string request by methodId, ignoring case. METHOD_START_4CO is rejected
    // here because it needs an OrderInfo. startIdentify also needs a case-sensitive channel match,
    // so {methodId: STARTIDENTIFY, channel: aidetect} is accepted but channel AIDETECT matches
    // nothing. Unknown ids fall through silently, and malformed JSON is only logged.
    @Override
    public void extendFunc(final String strJson) {
        UniSdkUtils.i(TAG, "extendFunc: " + strJson);
        try {
            JSONObject json = new JSONObject(strJson);
            String methodId = json.optString("methodId");

            String channel = json.optString("channel");

            if (METHOD_START_4L.equalsIgnoreCase(methodId)) {
                // 调用 aidetect 四法泛化接口
                aiDetect4Login(json);
            } else if (METHOD_START_4GLS.equalsIgnoreCase(methodId)) {
                // 调用 aidetect 四法泛化接口
                aiDetect4GameLoginSuc(json);
            } else if (METHOD_START_4CO.equalsIgnoreCase(methodId)) {
                UniSdkUtils.e(TAG, "call the error method");
            } else if (METHOD_START_IDENTIFY.equalsIgnoreCase(methodId)
                    && TextUtils.equals(channel, "aidetect")
            ) {
                aiDetect4ExtendFunc(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.i(TAG, "extendFunc: " + strJson + ",failed");
        }
    }

    // Order requests come in here. METHOD_START_4CO runs only when params has at least one element
    // and the first is an OrderInfo; any other shape does nothing. autoRegProduct defaults to
    // false when absent and is echoed back in the result.
    @Override
    public void extendFunc(final String jsonObj, final Object... params) {
        UniSdkUtils.i(TAG, "extendFunc2: " + jsonObj);
        try {
            JSONObject json = new JSONObject(jsonObj);
            String methodId = json.optString("methodId");

            if (METHOD_START_4GLS.equalsIgnoreCase(methodId) || METHOD_START_4L.equalsIgnoreCase(methodId)) {
                UniSdkUtils.e(TAG, "call the error method");
            } else if (METHOD_START_4CO.equalsIgnoreCase(methodId) && params != null && 1 <= params.length && params[0] instanceof OrderInfo) {
                // 调用 aidetect 四法泛化接口
                aiDetect4CheckOrder(json, (OrderInfo) params[0], json.optBoolean("autoRegProduct"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    // Completion hook for refreshJfStatus. success is true only when the parsed response code is
    // 200.
    interface Callback {
        void done(boolean success);
    }

    // POSTs gameid, sdkuid, login_channel and client_login_sn to refresh_realname_status under the
    // UNISDK_JF_GAS3_URL base. The request is signed with HMAC-SHA256 keyed by JF_LOG_KEY;
    // afterwards the method calls back and saves a client log. Every detection path that uses this
    // method waits for done before telling the game anything.
    private void refreshJfStatus(final Callback callback) {
        String gas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        String logKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        // With either property missing, the callback gets false at once and no request is queued.
        if (TextUtils.isEmpty(gas3Url) || TextUtils.isEmpty(logKey)) {
            UniSdkUtils.e(TAG, "invalid gas3Url or jf log key");
            if (null != callback) {
                callback.done(false);
            }
            return;
        }

        // Adds exactly one slash: a base of a/b or a/b/ both give a/b/refresh_realname_status.
        String urlRefresh = gas3Url + (gas3Url.endsWith("/") ? "refresh_realname_status" : "/refresh_realname_status");
        try {
            final JSONObject bypass = new JSONObject();
            bypass.putOpt("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            bypass.putOpt("sdkuid", SdkMgr.getInst().getPropStr("UIN"));
            bypass.putOpt("login_channel", SdkMgr.getInst().getChannel());
            bypass.putOpt("client_login_sn", SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN"));
            String requestJson = bypass.toString();

            HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
            item.method = "POST";
            item.url = urlRefresh;
            item.bSync = true;
            item.leftRetry = 0;
            item.setBody(requestJson);
            item.transParam = "refreshJfStatus";

            Map<String, String> headers = new HashMap<>();
            // The signature covers the method, the URL and the exact body string, so the body set
            // on the item must stay the same requestJson that was signed.
            headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(
                    logKey,
                    Crypto.getSignSrc(item.method, item.url, requestJson)
            ));
            item.setHeaders(headers);

            item.callback = new HTTPCallback() {
                @Override
                public boolean processResult(String str_url, String str_result) {
                    UniSdkUtils.i(TAG, "processResult: " + str_url + "\n" + str_result);
                    JSONObject clientLog = new JSONObject();
                    // code starts at -1 and is replaced only by an integer code field of the
                    // parsed JSON. Any parse failure leaves it at -1, so done reports false.
                    int code = -1;
                    try {
                        clientLog.putOpt("step", "refresh_realname_status");
                        clientLog.putOpt("request", bypass);
                        clientLog.putOpt("response", str_url);
                        JSONObject responseObj = new JSONObject(str_url);
                        code = responseObj.optInt("code", -1);
                        clientLog.putOpt("response", responseObj);
                    } catch (Exception ignored) {
                    } catch (Throwable t) {
                        // For throwables that are not Exceptions, the callback still fires before
                        // the throwable is rethrown.
                        if (null != callback) {
                            callback.done(200 == code);
                        }
                        throw t;
                    }
                    // The callback runs before the client log is saved; without a callback, only
                    // the log is saved.
                    if (null != callback) {
                        callback.done(200 == code);
                        saveClientLog(null, clientLog.toString());
                    } else {
                        saveClientLog(null, clientLog.toString());
                    }
                    return false;
                }
            };
            // Queued on the shared UniSDK queue. If building the item throws, the exception is
            // swallowed and no callback is made.
            HTTPQueue.getInstance("UniSDK").addItem(item);
        } catch (Exception ignored) {
        }
    }

    // Tells the game that detection status may have changed; stage names the path: ntLogin,
    // ntGameLoginSuccess, ntCheckOrder or ntExtendFunc. It is posted to the UI thread, so myCtx
    // must be an Activity or the cast throws.
    private void callback2Game(final String stage) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.putOpt("methodId", "aiDetectRefresh");
                    json.putOpt("stage", stage);
                    extendFuncCall(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Login detection. account and appKey fall back to FULL_UIN and JF_GAMEID, extra comes from
    // all.extra, and loginDoneCode is passed through untouched to the result. In the pay-only
    // scene it answers at once with ret -1 and pass false and does not identify.
    private void aiDetect4Login(JSONObject extendFuncIn) {
        try {
            String token = extendFuncIn.optString("token");
            String account = extendFuncIn.optString(
                    "account",
                    SdkMgr.getInst().getPropStr("FULL_UIN")
            );
            String appKey = extendFuncIn.optString(
                    "appKey",
                    SdkMgr.getInst().getPropStr("JF_GAMEID")
            );
            long timestamp = extendFuncIn.optLong("timestamp");
            JSONObject ext = extendFuncIn.optJSONObject("all");
            JSONObject extra = (null != ext) ? ext.optJSONObject("extra") : null;
            int loginDoneCode = extendFuncIn.optInt("loginDoneCode", 0);

            if (Scene.isOnlyPay()) {
                // 仅支持下单
                UniSdkUtils.d(TAG, "only pay, aiDetect4Login ignore");
                aiDetect4LoginCb(-1, false, loginDoneCode);
                return;
            }

            // Recorded when identification starts, so a game-login-success with the same token
            // soon after is skipped even while this login's identification is still running.
            preGlsToken = token;
            preGlsCbTime = System.currentTimeMillis();

            final BusinessType businessType;
            // Scene 3 (login only) uses LOGIN_LIMIT; every other scene reaching here uses LOGIN.
            if (Scene.isOnlyLogin()) {
                businessType = BusinessType.LOGIN_LIMIT;
            } else {
                businessType = BusinessType.LOGIN;
            }
            UniSdkUtils.d(TAG, "aiDetect4Login, businessType = " + businessType);

            IdentifyData identifyData = new IdentifyData.Builder()
                    .setToken(token)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(businessType)
                    .setSource(Source.UNI_SDK)
                    .setAccount(account)
                    .setTimestamp(timestamp)
                    .setExt(extra)
                    .build();

            // The result first runs refreshJfStatus. Whatever done reports, the game then gets
            // aiDetectRefresh and the fromAiDetect result, and a compliant result clears
            // REQUIRE_AI_DETECT to 0.
            GLIdentifySdk.startIdentify(myCtx, identifyData,
                    new GLIdentifyProfile.IdentifyResultExtCallBack() {
                        @Override
                        public void onResult(int code, boolean isCompliance, String message) {
                            // 获取结果回调
                            UniSdkUtils.i(TAG, "onResult: " + code + ", " + isCompliance + ", " + message);
                            refreshJfStatus(new Callback() {
                                @Override
                                public void done(boolean success) {
                                    try {
                                        callback2Game("ntLogin");

                                        if (isCompliance) {
                                            SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                        }
                                        aiDetect4LoginCb(code, isCompliance, loginDoneCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends the login outcome to the base through ntExtendFunc as methodId fromAiDetect, with src
    // and step both METHOD_START_4L. It then saves the same JSON as a client log with no order.
    private void aiDetect4LoginCb(int code, boolean isCompliance, int loginDoneCode) {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("methodId", "fromAiDetect");
            json.putOpt("src", METHOD_START_4L);
            json.putOpt("step", METHOD_START_4L);
            json.putOpt("ret", code);
            json.putOpt("pass", isCompliance);
            json.putOpt("loginDoneCode", loginDoneCode);
            SdkMgr.getInst().ntExtendFunc(json.toString());
            saveClientLog(null, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Works like aiDetect4Login but without loginDoneCode and with a repeat guard. The pay-only
    // check sits outside the try, so it answers ret -1 and pass false before any field is read.
    private void aiDetect4GameLoginSuc(JSONObject extendFuncIn) {
        if (Scene.isOnlyPay()) {
            // 仅支持下单
            UniSdkUtils.d(TAG, "only pay, aiDetect4GameLoginSuc ignore");
            aiDetect4GameLoginSucCb(-1, false);
            return;
        }

        try {
            String token = extendFuncIn.optString("token");
            String account = extendFuncIn.optString(
                    "account",
                    SdkMgr.getInst().getPropStr("FULL_UIN")
            );
            String appKey = extendFuncIn.optString(
                    "appKey",
                    SdkMgr.getInst().getPropStr("JF_GAMEID")
            );
            long timestamp = extendFuncIn.optLong("timestamp");
            JSONObject ext = extendFuncIn.optJSONObject("all");
            JSONObject extra = (null != ext) ? ext.optJSONObject("extra") : null;

            // A non-numeric GLS_TIME_INTERVAL property keeps the default; a property of 60000
            // gives a one-minute window.
            long glsTimeInterval = GLS_TIME_INTERVAL;
            try {
                glsTimeInterval = Long.parseLong(
                        SdkMgr.getInst().getPropStr(
                                "GLS_TIME_INTERVAL",
                                String.valueOf(GLS_TIME_INTERVAL)
                        )
                );
            } catch (Exception ignored) {
            }
            // Say a login at time t is followed by a game-login-success with the same token at t +
            // 120000 ms; under the 300000 ms default it is skipped with ret -1. At t + 300000 or
            // later it proceeds, and a different token always proceeds.
            if (TextUtils.equals(preGlsToken, token)
                    && System.currentTimeMillis() - preGlsCbTime < glsTimeInterval) {
                UniSdkUtils.i(TAG, "ntGameLoginSuccess for this token did ngaidetect recently");
                aiDetect4GameLoginSucCb(-1, false);
                return;
            }
            // Overwritten only when detection actually starts, so skipped calls do not extend the
            // window.
            preGlsToken = token;
            preGlsCbTime = System.currentTimeMillis();

            final BusinessType businessType = (Scene.isOnlyLogin() ? BusinessType.LOGIN_LIMIT : BusinessType.LOGIN);
            UniSdkUtils.d(TAG, "aiDetect4GameLoginSuc, businessType = " + businessType);
            IdentifyData identifyData = new IdentifyData.Builder()
                    .setToken(token)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(businessType)
                    .setSource(Source.UNI_SDK)
                    .setAccount(account)
                    .setTimestamp(timestamp)
                    .setExt(extra)
                    .build();

            GLIdentifySdk.startIdentify(myCtx, identifyData,
                    new GLIdentifyProfile.IdentifyResultExtCallBack() {
                        @Override
                        public void onResult(int code, boolean isCompliance, String message) {
                            // 获取结果回调
                            UniSdkUtils.i(TAG, "onResult: " + code + ", " + isCompliance + ", " + message);
                            // Refreshed on the result as well, so the window also counts from when
                            // identification finished.
                            preGlsCbTime = System.currentTimeMillis();
                            refreshJfStatus(new Callback() {
                                @Override
                                public void done(boolean success) {
                                    try {
                                        callback2Game("ntGameLoginSuccess");

                                        if (isCompliance) {
                                            SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                        }
                                        aiDetect4GameLoginSucCb(code, isCompliance);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Same shape as aiDetect4LoginCb with src and step METHOD_START_4GLS and no loginDoneCode.
    private void aiDetect4GameLoginSucCb(int code, boolean isCompliance) {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("methodId", "fromAiDetect");
            json.putOpt("src", METHOD_START_4GLS);
            json.putOpt("step", METHOD_START_4GLS);
            json.putOpt("ret", code);
            json.putOpt("pass", isCompliance);
            SdkMgr.getInst().ntExtendFunc(json.toString());
            saveClientLog(null, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Order detection with the scenes swapped: login-only answers at once with ret -1 and pass
    // false, pay-only uses PAY_LIMIT, and the rest use PAY. It leaves preGlsToken and preGlsCbTime
    // alone, so order checks never suppress login checks.
    private void aiDetect4CheckOrder(JSONObject json, final OrderInfo orderInfo, final boolean autoRegProduct) {
        if (Scene.isOnlyLogin()) {
            UniSdkUtils.d(TAG, "only login, aiDetect4CheckOrder ignore");
            aiDetect4CheckOrderCb(-1, false, autoRegProduct, orderInfo);
            return;
        }

        try {
            String token = json.optString("token");
            String account = json.optString(
                    "account",
                    SdkMgr.getInst().getPropStr("FULL_UIN")
            );
            String appKey = json.optString(
                    "appKey",
                    SdkMgr.getInst().getPropStr("JF_GAMEID")
            );
            long timestamp = json.optLong("timestamp");
            JSONObject ext = json.optJSONObject("all");
            JSONObject extra = (null != ext) ? ext.optJSONObject("extra") : null;

            final BusinessType businessType;
            if (Scene.isOnlyPay()) {
                businessType = BusinessType.PAY_LIMIT;
            } else {
                businessType = BusinessType.PAY;
            }
            UniSdkUtils.d(TAG, "aiDetect4CheckOrder, businessType = " + businessType);
            IdentifyData identifyData = new IdentifyData.Builder()
                    .setToken(token)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(businessType)
                    .setSource(Source.UNI_SDK)
                    .setAccount(account)
                    .setTimestamp(timestamp)
                    .setExt(extra)
                    .build();

            GLIdentifySdk.startIdentify(myCtx, identifyData,
                    new GLIdentifyProfile.IdentifyResultExtCallBack() {
                        @Override
                        public void onResult(int code, boolean isCompliance, String message) {
                            // 获取结果回调
                            UniSdkUtils.i(TAG, "onResult: " + code + ", " + isCompliance + ", " + message);
                            refreshJfStatus(new Callback() {
                                @Override
                                public void done(boolean success) {
                                    try {
                                        callback2Game("ntCheckOrder");

                                        if (isCompliance) {
                                            SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                        }
                                        aiDetect4CheckOrderCb(code, isCompliance, autoRegProduct, orderInfo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Order results go back with the OrderInfo through the two-argument ntExtendFunc, posted on
    // the main looper after getCoDelayMil. The client log is saved at once, before the delayed
    // post runs.
    private void aiDetect4CheckOrderCb(int code, boolean isCompliance, boolean autoRegProduct, final OrderInfo orderInfo) {
        try {
            final JSONObject json = new JSONObject();
            json.putOpt("methodId", "fromAiDetect");
            json.putOpt("src", METHOD_START_4CO);
            json.putOpt("step", METHOD_START_4CO);
            json.putOpt("ret", code);
            json.putOpt("pass", isCompliance);
            json.putOpt("autoRegProduct", autoRegProduct);
            if (null == coDelayHandler) {
                coDelayHandler = new Handler(Looper.getMainLooper());
            }
            coDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkMgr.getInst().ntExtendFunc(json.toString(), orderInfo);
                }
            }, getCoDelayMil());
            saveClientLog(orderInfo, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 200 ms for the one channel compared here, 0 for every other. A zero delay still defers the
    // call to a later main-loop message.
    private long getCoDelayMil() {
        if ("netease".equalsIgnoreCase(SdkMgr.getInst().getChannel())) {
            return 200;
        }
        return 0;
    }

    // Serves startIdentify from loginJsonB64. account is its username or FULL_UIN, token and
    // timestamp come from its dashen object, and the business type is LOGIN whatever the scene. An
    // empty input, a missing dashen or any thrown exception becomes startIdentifyFail. A finished
    // identification sends only aiDetectRefresh and no fromAiDetect result.
    private void aiDetect4ExtendFunc(JSONObject extendFuncIn) {
        try {
            // loginJsonB64
            // loginJsonB64.username
            // loginJsonB64.dashen.black_adult_sign

            String loginJsonB64 = extendFuncIn.optString("loginJsonB64");
            if (TextUtils.isEmpty(loginJsonB64)) {
                aiDetect4ExtendFuncFail("loginJsonB64 invalid");
                return;
            }
            // If Base64 decoding throws, the raw string is parsed instead, so plain JSON is also
            // accepted.
            String loginJson = loginJsonB64;
            try {
                loginJson = new String(Base64.decode(loginJsonB64, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject loginJsonObj = new JSONObject(loginJson);
            String account = loginJsonObj.optString(
                    "username",
                    SdkMgr.getInst().getPropStr("FULL_UIN")
            );
            JSONObject dashen = loginJsonObj.optJSONObject("dashen");
            if (null == dashen) {
                aiDetect4ExtendFuncFail("no dashen object");
                return;
            }

            String token = dashen.optString("black_adult_sign");
            // A missing or non-numeric timestamp leaves 0.
            long timestamp = 0;
            try {
                timestamp = Long.parseLong(dashen.optString("timestamp", "0"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String appKey = SdkMgr.getInst().getPropStr("JF_GAMEID");

            final BusinessType businessType = BusinessType.LOGIN;
            UniSdkUtils.d(TAG, "aiDetect4ExtendFunc, businessType = " + businessType);

            IdentifyData identifyData = new IdentifyData.Builder()
                    .setToken(token)
                    .setAppKey(appKey)
                    .setChannel(SdkMgr.getInst().getChannel())
                    .setBusinessType(businessType)
                    .setSource(Source.UNI_SDK)
                    .setAccount(account)
                    .setTimestamp(timestamp)
                    .setExt(dashen.optJSONObject("extra"))
                    .build();

            GLIdentifySdk.startIdentify(myCtx, identifyData,
                    new GLIdentifyProfile.IdentifyResultExtCallBack() {
                        @Override
                        public void onResult(int code, boolean isCompliance, String message) {
                            // 获取结果回调
                            UniSdkUtils.i(TAG, "onResult: " + code + ", " + isCompliance + ", " + message);
                            // Updates the shared time but not preGlsToken, so the next
                            // game-login-success compares its token against the one stored before.
                            preGlsCbTime = System.currentTimeMillis();
                            refreshJfStatus(new Callback() {
                                @Override
                                public void done(boolean success) {
                                    try {
                                        callback2Game("ntExtendFunc");

                                        if (isCompliance) {
                                            SdkMgr.getInst().setPropInt("REQUIRE_AI_DETECT", 0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 0);
        } catch (Exception e) {
            aiDetect4ExtendFuncFail(e.getMessage());
        }
    }

    // Reports a startIdentify failure to the game on the UI thread. errorMessage may be null when
    // the caught exception had no message.
    private void aiDetect4ExtendFuncFail(final String errorMessage) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.putOpt("methodId", "startIdentifyFail");
                    json.putOpt("errorMessage", errorMessage);
                    extendFuncCall(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Scene values: 0 and 2 allow both login and pay, 1 is pay only, and 3 is login only.
    private static class Scene {

        /** 登录与下单均支持 */
        public static final  int LOGIN_AND_PAY_0 = 0;

        /** 仅支持下单 */
        public static final  int ONLY_PAY = 1;

        /** 登录与下单均支持 */
        public static final  int LOGIN_AND_PAY_2 = 2;

        /** 仅支持登录 */
        public static final  int ONLY_LOGIN = 3;

        public static boolean isOnlyLogin() {
            return (ONLY_LOGIN == getCurrentScene());
        }

        public static boolean isOnlyPay() {
            return (ONLY_PAY == getCurrentScene());
        }

        /**
         * Parses AI_GLDT_ALL on every call, so a property change applies to the next detection. A
         * missing scene field or an unparsable property gives 0. Any other number, such as 5,
         * passes neither isOnly check and so behaves as if both were allowed.
         */
        public static int getCurrentScene() {
            String AI_GLDT_ALL = SdkMgr.getInst().getPropStr("AI_GLDT_ALL");
            try {
                JSONObject aiGldtAll = new JSONObject(AI_GLDT_ALL);
                return aiGldtAll.optInt("scene", LOGIN_AND_PAY_0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return LOGIN_AND_PAY_0;
        }
    }
}
