/*
 * Connects the game's JS layer to the UniSDK channel. onCreate must run first, because it stores
 * the activity and registers the listeners. Every later result uses that activity to find the
 * Egret and NgVoice plugins. The listeners turn the login, logout, order and extend-function
 * callbacks into JSON events. Each public command reads its arguments from a JSONArray and
 * forwards them to the SDK, either as property writes followed by a call or as an extend-function
 * JSON string. The lifecycle methods pass straight through to the SDK's own handlers.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the game's JS commands and the UniSDK. onCreate creates the SDK's channels
 * (SdkMgr.init) and initialises them with the activity; each JS command becomes a call on
 * SdkMgr.getInst(), and the SDK's results go back to JS through PluginEgret.sendToJS:
 * "loginResult" {code, uid, session, channel}, "logoutResult" {code},
 * "payResult" {code, productId, orderId, sdkOrderId, reason}, "extendFuncResult" (the
 * channel's JSON). Extend-function results go to PluginNgVoice first; what it does not know goes
 * to JS. Web view, survey, customer service, QR scanner, compact view and the install/update logs
 * are extend functions of the channel (methodId = the JS command's name).
 */
public class PluginUniSDK implements IPlugin {
    private static final String TAG = "PluginUniSDK";

    /**
     * Set once in onCreate. sendToJS and onExtendFuncResult cast it to Dhh5Client, so the hosting
     * activity must be one.
     */
    private Activity activity;

    @Override
    public String getName() {
        return "UniSDK";
    }

    /**
     * Every command and lifecycle handler goes through this lookup rather than through the
     * instance that SdkMgr.init returned in onCreate.
     */
    private GamerInterface sdk() {
        return SdkMgr.getInst();
    }

    private void sendToJS(String event, JSONObject json) {
        // The plugin is fetched for each event. The cast assumes the plugin registered as "Egret"
        // is a PluginEgret, and if none is registered the next line throws. The JSON travels to JS
        // as a string.
        PluginEgret egret = (PluginEgret) ((Dhh5Client) activity).getPlugin("Egret");
        egret.sendToJS(event, json.toString());
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // Must come before the listener setters and ntInit, which are all called on the instance
        // this returns.
        GamerInterface sdk = SdkMgr.init(activity);
        // Login results do not go to JS directly. onLoginDone also records the first successful
        // login and reads the uid and session props.
        sdk.setLoginListener(new OnLoginDoneListener() {
            @Override
            public void loginDone(int code) {
                onLoginDone(code);
            }
        }, ConstProp.LISTENER_CB_UI);
        sdk.setLogoutListener(new OnLogoutDoneListener() {
            @Override
            public void logoutDone(int code) {
                JSONObject ret = new JSONObject();
                put(ret, "code", code);
                sendToJS("logoutResult", ret);
            }
        }, ConstProp.LISTENER_CB_UI);
        // The check callback and the consume callback both produce a payResult, so JS can tell
        // them apart only by the order status in code.
        sdk.setOrderListener(new OnOrderCheckListener() {
            @Override
            public void orderCheckDone(OrderInfo orderInfo) {
                onOrderDone(orderInfo);
            }

            @Override
            public void orderConsumeDone(OrderInfo orderInfo) {
                onOrderDone(orderInfo);
            }
        }, ConstProp.LISTENER_CB_UI);
        sdk.setExtendFuncListener(new OnExtendFuncListener() {
            @Override
            public void onExtendFuncCall(String json) {
                onExtendFuncResult(json);
            }
        }, ConstProp.LISTENER_CB_UI);
        // The init result is only logged, and commands arriving before init finishes are not held
        // back here.
        sdk.ntInit(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                Log.d(TAG, "UniSDK init: " + code);
            }
        });
    }

    private void onLoginDone(int code) {
        // Only code 0 is treated as success. Only then is isFirstLogin stored as false in the
        // private Dhh5PrefsFile (mode 0), so a failed login leaves the first-login state
        // unchanged.
        if (code == 0) {
            SharedPreferences settings = activity.getSharedPreferences("Dhh5PrefsFile", 0);
            settings.edit().putBoolean("isFirstLogin", false).apply();
        }
        JSONObject ret = new JSONObject();
        put(ret, "code", code);
        // The props are read even when the login failed. A null prop becomes "" through put, so JS
        // always gets all four keys.
        put(ret, "uid", sdk().getPropStr(ConstProp.UID));
        put(ret, "session", sdk().getPropStr(ConstProp.SESSION));
        put(ret, "channel", sdk().getChannel());
        sendToJS("loginResult", ret);
    }

    private void onOrderDone(OrderInfo orderInfo) {
        JSONObject ret = new JSONObject();
        // The raw order status goes out as code and JS must interpret it. Missing strings arrive
        // as "" because of put.
        put(ret, "code", orderInfo.getOrderStatus());
        put(ret, "productId", orderInfo.getProductId());
        put(ret, "orderId", orderInfo.getOrderId());
        put(ret, "sdkOrderId", orderInfo.getSdkOrderId());
        put(ret, "reason", orderInfo.getOrderErrReason());
        sendToJS("payResult", ret);
    }

    private void onExtendFuncResult(String json) {
        JSONObject obj;
        try {
            // A result that is not JSON is logged and dropped, so neither NgVoice nor JS sees it.
            obj = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "extend func result not JSON: " + json);
            return;
        }
        PluginNgVoice voice = (PluginNgVoice) ((Dhh5Client) activity).getPlugin("NgVoice");
        // NgVoice gets the result first, and true means it has consumed it, so JS is not told. If
        // the NgVoice plugin is missing (null), every result goes to JS.
        if (voice != null && voice.onExtendFuncCall(obj)) {
            return;
        }
        sendToJS("extendFuncResult", obj);
    }

    private static void put(JSONObject obj, String key, Object value) {
        try {
            // JSONObject.put with a null value removes the key, so null is replaced by "" to keep
            // every written key in the output. The checked JSONException is only printed, which
            // leaves that key out.
            obj.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Hands a JS command to the channel as an extend function: methodId plus the command's first argument's fields. */
    private void extendFunc(String methodId, JSONArray args) {
        JSONObject json = new JSONObject();
        // Handles two shapes of the first argument. An object is sent with methodId added, e.g.
        // [{"url":"x"}] for openWebView becomes {"url":"x","methodId":"ntOpenWebView"}. Any other
        // value is wrapped, e.g. ["abc"] becomes {"param":"abc","methodId":...}. Empty or null
        // args send only methodId.
        if (args != null && args.length() > 0) {
            JSONObject first = args.optJSONObject(0);
            if (first != null) {
                // The caller's object is reused, not copied. methodId is therefore written into
                // the args array's own object and overrides any methodId field it already carried.
                json = first;
            } else {
                put(json, "param", args.opt(0));
            }
        }
        put(json, "methodId", methodId);
        sdk().ntExtendFunc(json.toString());
    }

    // ---- JS commands (through Efunction) ----

    /** The game's login screen is up: it gets the channel and whether this is the first login. */
    public void loginUILoad() {
        Efunction.getInstance().setAppChannel();
    }

    public void tryLogin(JSONArray args) {
        sdk().ntLogin();
    }

    /** The game server's login token, used by the SDK's game-server requests. */
    public void setLoginToken(JSONArray args) {
        try {
            // If the first argument is missing, the JSONException is only printed and the previous
            // token stays in place.
            sdk().setPropStr(ConstProp.UNISDK_JF_GAS_TOKEN, args.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** [roleInfo]: the role entered the game server. */
    public void clientRoleEnter(JSONArray args) {
        // Even with no role object, the data type is still set and the upload and game-login calls
        // still go out, in that order.
        setUserInfo(args.optJSONObject(0), ConstProp.USERINFO_DATATYPE_ENTER_SERVER);
        sdk().ntUpLoadUserInfo();
        sdk().ntGameLoginSuccess();
    }

    /** [dataType, roleInfo] */
    public void uploadUserInfo(JSONArray args) {
        // Arguments come as dataType then role. A missing or non-numeric type defaults to the
        // enter-server type.
        setUserInfo(args.optJSONObject(1), args.optInt(0, ConstProp.USERINFO_DATATYPE_ENTER_SERVER));
        sdk().ntUpLoadUserInfo();
    }

    private void setUserInfo(JSONObject role, int dataType) {
        sdk().setPropInt(ConstProp.USERINFO_DATATYPE, dataType);
        // With no role, the role props keep whatever an earlier call set, so the upload reports
        // the previous role.
        if (role == null) {
            return;
        }
        setIfHas(role, "uid", ConstProp.USERINFO_UID);
        setIfHas(role, "name", ConstProp.USERINFO_NAME);
        setIfHas(role, "grade", ConstProp.USERINFO_GRADE);
        setIfHas(role, "hostid", ConstProp.USERINFO_HOSTID);
        setIfHas(role, "hostname", ConstProp.USERINFO_HOSTNAME);
    }

    private void setIfHas(JSONObject role, String key, String prop) {
        // Only keys present in the role are written, and absent ones keep their earlier values.
        // optString turns a number such as grade 30 into "30".
        if (role.has(key)) {
            sdk().setPropStr(prop, role.optString(key));
        }
    }

    public void userCenter() {
        sdk().ntOpenManager();
    }

    /**
     * Takes a boolean rather than a JSONArray, so it builds its JSON itself instead of going
     * through extendFunc.
     */
    public void showCompactView(boolean show) {
        JSONObject json = new JSONObject();
        put(json, "methodId", "showCompactView");
        put(json, "show", show);
        sdk().ntExtendFunc(json.toString());
    }

    public void callQRCodeScanner(JSONArray args) {
        extendFunc("openQRCodeScanner", args);
    }

    public void tryGuestBind(JSONArray args) {
        sdk().ntGuestBind();
    }

    public void tryLogout(JSONArray args) {
        sdk().ntLogout();
    }

    /** [{productId, productName, price, count, orderId, desc}] */
    public void tryPayment(JSONArray args) {
        // Without an object at index 0, nothing reaches the SDK and JS gets no payResult.
        JSONObject order = args.optJSONObject(0);
        if (order == null) {
            Log.e(TAG, "tryPayment: no order in " + args);
            return;
        }
        OrderInfo orderInfo = new OrderInfo(order.optString("productId"));
        orderInfo.setProductName(order.optString("productName"));
        // A missing price becomes 0 and a missing count becomes 1. The double is narrowed to
        // float, e.g. a price of 6 becomes 6.0f.
        orderInfo.setProductPrice((float) order.optDouble("price", 0));
        orderInfo.setCount(order.optInt("count", 1));
        orderInfo.setOrderId(order.optString("orderId"));
        orderInfo.setOrderDesc(order.optString("desc"));
        // The outcome comes back later through the order listener as payResult.
        sdk().ntCheckOrder(orderInfo);
    }

    public void openWebView(JSONArray args) {
        extendFunc("ntOpenWebView", args);
    }

    public void openSurvey(JSONArray args) {
        extendFunc("ntOpenSurvey", args);
    }

    public void closeWebView(JSONArray args) {
        extendFunc("ntCloseWebView", args);
    }

    public void openServiceView(JSONArray args) {
        extendFunc("openCustomerServiceView", args);
    }

    public void closeServiceView(JSONArray args) {
        extendFunc("closeCustomerServiceView", args);
    }

    public void setServiceToken(JSONArray args) {
        extendFunc("setCustomerServiceToken", args);
    }

    /** Result of the game's resource update, for the channel's log. */
    public void updateLog(int errorCode) {
        JSONObject json = new JSONObject();
        put(json, "methodId", "sendUpdateResLog");
        put(json, "code", errorCode);
        sdk().ntExtendFunc(json.toString());
    }

    /** First start after install, for the channel's log. */
    public void installLog() {
        JSONObject json = new JSONObject();
        put(json, "methodId", "installLog");
        sdk().ntExtendFunc(json.toString());
    }

    // ---- activity events ----

    @Override
    public void onResume(Activity activity) {
        sdk().handleOnResume();
    }

    @Override
    public void onPause(Activity activity) {
        sdk().handleOnPause();
    }

    @Override
    public void onRestart(Activity activity) {
        sdk().handleOnRestart();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdk().handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdk().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy(Activity activity) {
        // The SDK is exited when the activity is destroyed.
        sdk().ntExit();
    }

    /**
     * The lifecycle events from here on are not passed to the SDK.
     */
    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
