/*
 * Base class for a channel. Its main instance is also the hub that fans game calls out to the
 * sub-channels in sdkInstMap and funnels every channel's results back to the game. Each result
 * method (loginDone, logoutDone, checkOrderDone, extendFuncCall, shareFinished) may be called on
 * any channel; it finds the main channel through SdkMgr.getInst() and uses that instance's
 * listeners and props. Login results first pass through any login plugins in priority order.
 * ntInit is where the sub-channels get their init and sdkOnCreate calls.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A UniSDK channel. The main channel is what SdkMgr.getInst() returns; the sub-channels named in
 * the config hang below it in sdkInstMap (channel name -> instance). Calls of the game go to the
 * main channel, which hands them on to the sub-channels where they take part (extend functions,
 * share, user info, activity events). Results of any channel reach the game through the
 * listeners set on the main channel, on the thread the game asked for (ConstProp.LISTENER_CB_*).
 * Props and features are kept per channel; a sub-channel falls back to the main channel's.
 */
public abstract class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";

    protected Context myCtx;
    /**
     * Insertion order is kept, so sub-channels see every forwarded call in the order they were
     * added.
     */
    protected Map<String, GamerInterface> sdkInstMap = new LinkedHashMap<String, GamerInterface>();

    /**
     * Props are kept per instance; a lookup falls back to the main channel's map when the key is
     * absent here.
     */
    private final Map<String, String> props = new HashMap<String, String>();
    private final Map<String, Boolean> features = new HashMap<String, Boolean>();

    private OnLoginDoneListener loginListener;
    private int loginThread;
    private OnLogoutDoneListener logoutListener;
    private int logoutThread;
    private OnOrderCheckListener orderListener;
    private int orderThread;
    private OnOrderCheckListener webOrderListener;
    private int webOrderThread;
    private OnExtendFuncListener extendFuncListener;
    private int extendFuncThread;
    private OnShareListener shareListener;
    private int shareThread;
    /**
     * Used only on the main channel: the login plugins still to be told about the current login
     * result, highest priority first.
     */
    private final List<SdkBase> pendingLoginPlugins = new ArrayList<SdkBase>();

    public SdkBase(Context context) {
        myCtx = context;
    }

    // ---- what each channel provides ----
    public abstract void login();

    public abstract void logout();

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract String getChannel();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    /**
     * The default init reports success at once; channels with real setup override it.
     */
    public void init(OnFinishInitListener listener) {
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    public String getSDKVersion() {
        return "";
    }

    protected String getUniSDKVersion() {
        return "";
    }

    public void extendFunc(String json) {
    }

    /**
     * The default drops the extra objects and handles only the JSON.
     */
    public void extendFunc(String json, Object... params) {
        extendFunc(json);
    }

    /**
     * A channel without sharing reports failure straight away.
     */
    public void share(ShareInfo shareInfo) {
        shareFinished(false);
    }

    /** The channel name when this channel handles the share's channel, else "". */
    protected String specialShareChannel(ShareInfo shareInfo) {
        return "";
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void exit() {
    }

    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Channel-specific keys of the config JSON; channels read them with doConfigVal. */
    protected void doSepcialConfigVal(JSONObject config) {
    }

    protected void gameLoginSuccess() {
    }

    // ---- config and props ----
    protected void doConfigVal(JSONObject config, String key) {
        // A missing key leaves any existing prop as it is; a present key is stored as text,
        // whatever its JSON type.
        if (config != null && config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    @Override
    public String getPropStr(String key) {
        return getPropStr(key, "");
    }

    @Override
    public String getPropStr(String key, String defValue) {
        // An empty string stored here is returned as it is; only a missing key falls back.
        String v = props.get(key);
        if (v == null) {
            SdkBase mgr = mgr();
            // The main channel is its own fallback, so the chain stops there and returns defValue.
            if (mgr != this) {
                return mgr.getPropStr(key, defValue);
            }
            return defValue;
        }
        return v;
    }

    @Override
    public int getPropInt(String key, int defValue) {
        // Passes a null default so an absent key can be told apart: " 42 " gives 42, while "abc"
        // or an empty value gives defValue.
        String v = getPropStr(key, null);
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    @Override
    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public void setFeature(String key, boolean value) {
        features.put(key, value);
    }

    @Override
    public boolean hasFeature(String key) {
        Boolean v = features.get(key);
        if (v == null) {
            SdkBase mgr = mgr();
            // An unknown feature is false on the main channel, and on a sub-channel it takes the
            // main channel's value.
            return mgr != this && mgr.hasFeature(key);
        }
        return v;
    }

    // ---- channel info ----
    @Override
    public String getAppChannel() {
        String appChannel = getPropStr(ConstProp.APP_CHANNEL);
        return TextUtils.isEmpty(appChannel) ? getChannel() : appChannel;
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public String getUdid() {
        String udid = getPropStr(ConstProp.UDID);
        // Computed once and then cached in this instance's props; without a context the stored
        // value is returned, which is empty when nothing is stored.
        if (TextUtils.isEmpty(udid) && myCtx != null) {
            udid = UniSdkUtils.getDeviceUDID(myCtx);
            setPropStr(ConstProp.UDID, udid);
        }
        return udid;
    }

    @Override
    public String getSDKVersion(String channel) {
        // A null or own channel name gives this channel's version, a sub-channel's name gives that
        // sub-channel's version, and any other name gives "".
        if (channel == null || channel.equals(getChannel())) {
            return getSDKVersion();
        }
        GamerInterface sub = sdkInstMap.get(channel);
        return sub instanceof SdkBase ? ((SdkBase) sub).getSDKVersion() : "";
    }

    @Override
    public String getAuthTypeName() {
        return getPropStr(ConstProp.AUTH_CHANNEL);
    }

    @Override
    public boolean hasLogin() {
        // Always read on the main channel, so a sub-channel answers the same as the main one.
        return mgr().getPropInt(ConstProp.LOGIN_STAT, ConstProp.E_LS_NOT_LOGIN) == ConstProp.E_LS_LOGIN_OK;
    }

    // ---- game calls ----
    @Override
    public void ntInit(final OnFinishInitListener listener) {
        // The debug flag is static and read from the props here, so every channel gets the same
        // value.
        UniSdkUtils.isDebug = getPropInt(ConstProp.DEBUG_MODE, ConstProp.DEBUG_MODE_FALSE) == ConstProp.DEBUG_MODE_TRUE;
        for (final SdkBase sub : subs()) {
            sub.setDebugMode(UniSdkUtils.isDebug);
            // The feature falls back to the main channel, so setting it there skips init for every
            // sub-channel that does not set it itself.
            if (sub.hasFeature(ConstProp.INNER_MODE_SECOND_CHANNEL_NO_INIT)) {
                continue;
            }
            // Sub-channel init results are only logged; the game's listener hears only the main
            // channel's result below.
            sub.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    UniSdkUtils.d(TAG, sub.getChannel() + " finishInit: " + code);
                }
            });
        }
        setDebugMode(UniSdkUtils.isDebug);
        init(listener);
        // sdkOnCreate always gets a null bundle, first on the main channel and then on each
        // sub-channel.
        sdkOnCreate(null);
        for (SdkBase sub : subs()) {
            sub.sdkOnCreate(null);
        }
    }

    @Override
    public void ntLogin() {
        login();
    }

    @Override
    public void ntLogout() {
        logout();
    }

    /** Guest bind needs an account channel; one that has it overrides this. */
    @Override
    public void ntGuestBind() {
        UniSdkUtils.w(TAG, getChannel() + " has no guest bind");
    }

    @Override
    public void ntOpenManager() {
        openManager();
    }

    @Override
    public void ntUpLoadUserInfo() {
        // The main channel uploads first, then each sub-channel in map order.
        upLoadUserInfo();
        for (SdkBase sub : subs()) {
            sub.upLoadUserInfo();
        }
    }

    @Override
    public void ntGameLoginSuccess() {
        gameLoginSuccess();
        for (SdkBase sub : subs()) {
            sub.gameLoginSuccess();
        }
    }

    @Override
    public void ntCheckOrder(OrderInfo orderInfo) {
        checkOrder(orderInfo);
    }

    /** Every channel sees the call; each one acts on the methodIds it knows. */
    @Override
    public void ntExtendFunc(String json) {
        try {
            JSONObject call = new JSONObject(json);
            // A plugin's hand-back is consumed here and not forwarded to any channel; its
            // loginDoneCode, 0 if absent, becomes the code passed on.
            if ("loginPluginCallback".equals(call.optString("methodId"))) {
                nextLoginPlugin(call.optInt("loginDoneCode"));
                return;
            }
        } catch (Exception e) {
            // not a JSON object: the channels see it as it is
        }
        extendFunc(json);
        for (SdkBase sub : subs()) {
            sub.extendFunc(json);
        }
    }

    @Override
    public void ntExtendFunc(String json, Object... params) {
        // Unlike the single-argument form, this makes no loginPluginCallback check.
        extendFunc(json, params);
        for (SdkBase sub : subs()) {
            sub.extendFunc(json, params);
        }
    }

    /** The sub-channel that claims the share's channel shares; else this channel. */
    @Override
    public void ntShare(ShareInfo shareInfo) {
        // Only the first sub-channel that claims the share does the sharing; later ones and the
        // main channel are not asked.
        for (SdkBase sub : subs()) {
            if (!TextUtils.isEmpty(sub.specialShareChannel(shareInfo))) {
                sub.share(shareInfo);
                return;
            }
        }
        share(shareInfo);
    }

    @Override
    public boolean ntHasPlatform(String platform) {
        if (hasPlatform(platform)) {
            return true;
        }
        for (SdkBase sub : subs()) {
            if (sub.hasPlatform(platform)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void ntExit() {
        // Sub-channels exit before the main channel.
        for (SdkBase sub : subs()) {
            sub.exit();
        }
        exit();
    }

    // ---- host activity events ----
    @Override
    public void handleOnResume() {
        sdkOnResume();
        for (SdkBase sub : subs()) {
            // Calls each sub-channel's handleOnResume, so a sub-channel also passes the event on
            // to its own sdkInstMap.
            sub.handleOnResume();
        }
    }

    @Override
    public void handleOnPause() {
        // This class has no pause hook of its own; only the sub-channels' handleOnPause runs.
        for (SdkBase sub : subs()) {
            sub.handleOnPause();
        }
    }

    @Override
    public void handleOnRestart() {
        sdkOnRestart();
        for (SdkBase sub : subs()) {
            // Sub-channels get sdkOnRestart directly, whereas resume goes through their
            // handleOnResume.
            sub.sdkOnRestart();
        }
    }

    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        sdkOnActivityResult(requestCode, resultCode, data);
        for (SdkBase sub : subs()) {
            sub.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
        for (SdkBase sub : subs()) {
            sub.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // ---- listeners ----
    @Override
    public void setLoginListener(OnLoginDoneListener listener, int threadType) {
        // Results read the listener of the main channel found by mgr(), so a listener set on a
        // sub-channel is not used while that main channel exists.
        loginListener = listener;
        loginThread = threadType;
    }

    @Override
    public void setLogoutListener(OnLogoutDoneListener listener, int threadType) {
        logoutListener = listener;
        logoutThread = threadType;
    }

    @Override
    public void setOrderListener(OnOrderCheckListener listener, int threadType) {
        orderListener = listener;
        orderThread = threadType;
    }

    /**
     * Not part of GamerInterface; checkOrderDone uses it for web-payment orders and falls back to
     * the order listener when it is null.
     */
    public void setWebOrderByCodeScannerListener(OnOrderCheckListener listener, int threadType) {
        webOrderListener = listener;
        webOrderThread = threadType;
    }

    @Override
    public void setExtendFuncListener(OnExtendFuncListener listener, int threadType) {
        extendFuncListener = listener;
        extendFuncThread = threadType;
    }

    @Override
    public void setShareListener(OnShareListener listener, int threadType) {
        shareListener = listener;
        shareThread = threadType;
    }

    // ---- results of the channels, handed to the game ----
    public void loginDone(final int code) {
        final SdkBase mgr = mgr();
        // Only code 0 marks the login as done and makes a new client login serial number; other
        // codes leave the login state as it was.
        if (code == 0) {
            mgr.setPropInt(ConstProp.LOGIN_STAT, ConstProp.E_LS_LOGIN_OK);
            genClientLoginSn();
        }
        // The plugin queue is rebuilt on each login result, dropping any plugins a previous login
        // left waiting.
        mgr.pendingLoginPlugins.clear();
        for (SdkBase sub : mgr.subs()) {
            // Only a priority set in the sub-channel's own props counts; the main channel's value
            // does not make every sub-channel a plugin.
            if (sub.props.containsKey(ConstProp.LOGIN_PLUGIN_PRIORITY)) {
                mgr.pendingLoginPlugins.add(sub);
            }
        }
        Collections.sort(mgr.pendingLoginPlugins, new Comparator<SdkBase>() {
            @Override
            public int compare(SdkBase a, SdkBase b) {
                // Sorts in descending order, so with priorities 3 and 1 the priority-3 plugin goes
                // first; equal priorities keep map order because the sort is stable.
                return b.getPropInt(ConstProp.LOGIN_PLUGIN_PRIORITY, 0) - a.getPropInt(ConstProp.LOGIN_PLUGIN_PRIORITY, 0);
            }
        });
        mgr.nextLoginPlugin(code);
    }

    /**
     * Login plugins (sub-channels with LOGIN_PLUGIN_PRIORITY, highest first) see the login result
     * one after another as "loginPlugin" and hand it on as "loginPluginCallback"; after the last
     * one the game gets it.
     */
    private void nextLoginPlugin(final int code) {
        if (!pendingLoginPlugins.isEmpty()) {
            // Sends the result to the next plugin and stops; the chain resumes only when that
            // plugin calls ntExtendFunc with loginPluginCallback, and until then the game's login
            // listener is not called.
            pendingLoginPlugins.remove(0).extendFunc("{\"methodId\":\"loginPlugin\",\"loginDoneCode\":" + code + "}");
            return;
        }
        // Reached when no plugins are left, or at once when there are none; it uses this
        // instance's listener, which is the main channel's because loginDone calls this on the
        // main channel.
        final OnLoginDoneListener l = loginListener;
        if (l != null) {
            post(loginThread, new Runnable() {
                @Override
                public void run() {
                    l.loginDone(code);
                }
            });
        }
    }

    public void logoutDone(final int code) {
        final SdkBase mgr = mgr();
        // Any logout result, success or not, marks the main channel as not logged in.
        mgr.setPropInt(ConstProp.LOGIN_STAT, ConstProp.E_LS_NOT_LOGIN);
        final OnLogoutDoneListener l = mgr.logoutListener;
        if (l != null) {
            post(mgr.logoutThread, new Runnable() {
                @Override
                public void run() {
                    l.logoutDone(code);
                }
            });
        }
    }

    /** Order result: web (code scanner) orders go to their own listener when one is set. */
    protected void checkOrderDone(final OrderInfo orderInfo) {
        final SdkBase mgr = mgr();
        final OnOrderCheckListener l;
        int thread;
        // Example: a web order goes to the code-scanner listener on its thread when that listener
        // is set, and to the normal order listener when it is not.
        if (orderInfo.isWebPayment() && mgr.webOrderListener != null) {
            l = mgr.webOrderListener;
            thread = mgr.webOrderThread;
        } else {
            l = mgr.orderListener;
            thread = mgr.orderThread;
        }
        if (l != null) {
            post(thread, new Runnable() {
                @Override
                public void run() {
                    l.orderCheckDone(orderInfo);
                }
            });
        }
    }

    public void extendFuncCall(final String json) {
        final SdkBase mgr = mgr();
        final OnExtendFuncListener l = mgr.extendFuncListener;
        if (l != null) {
            post(mgr.extendFuncThread, new Runnable() {
                @Override
                public void run() {
                    l.onExtendFuncCall(json);
                }
            });
        }
    }

    public void shareFinished(final boolean success) {
        final SdkBase mgr = mgr();
        final OnShareListener l = mgr.shareListener;
        if (l != null) {
            post(mgr.shareThread, new Runnable() {
                @Override
                public void run() {
                    l.onShareFinished(success);
                }
            });
        }
    }

    /** Clears the account props of the last login. */
    public void resetCommonProp() {
        // Removes only this instance's values; afterwards a sub-channel reads the main channel's
        // values through the fallback.
        props.remove(ConstProp.UID);
        props.remove(ConstProp.SESSION);
        props.remove(ConstProp.CLIENT_LOGIN_SN);
        // Only the main channel stores the not-logged-in state, which is what hasLogin reads.
        if (this == mgr()) {
            props.put(ConstProp.LOGIN_STAT, String.valueOf(ConstProp.E_LS_NOT_LOGIN));
        }
    }

    /** A new local login serial number, kept on the main channel for the session. */
    protected void genClientLoginSn() {
        // 32 hex characters, a random UUID with its dashes removed, written to the main channel's
        // props whichever channel calls.
        mgr().setPropStr(ConstProp.CLIENT_LOGIN_SN, UUID.randomUUID().toString().replace("-", ""));
    }

    /** Channel client log; without an analytics agent it goes to the debug log. */
    protected void saveClientLog(OrderInfo orderInfo, String... infos) {
        // Example: channel "x" with infos "a" and "b" and no order logs "x clientLog: a b".
        StringBuilder sb = new StringBuilder(getChannel()).append(" clientLog:");
        if (orderInfo != null) {
            sb.append(' ').append(orderInfo);
        }
        if (infos != null) {
            for (String s : infos) {
                sb.append(' ').append(s);
            }
        }
        UniSdkUtils.d(TAG, sb.toString());
    }

    // ---- helpers ----
    private SdkBase mgr() {
        // Falls back to this instance when the manager's instance is null or not an SdkBase, so a
        // lone channel acts as its own main channel.
        GamerInterface inst = SdkMgr.getInst();
        return inst instanceof SdkBase ? (SdkBase) inst : this;
    }

    private List<SdkBase> subs() {
        // Builds a fresh list on each call, so loops over it are not disturbed by changes to
        // sdkInstMap; entries that are not SdkBase are skipped and get no forwarded calls.
        List<SdkBase> list = new ArrayList<SdkBase>();
        for (GamerInterface g : sdkInstMap.values()) {
            if (g instanceof SdkBase) {
                list.add((SdkBase) g);
            }
        }
        return list;
    }

    private static void post(int threadType, Runnable r) {
        // Runs inline for LISTENER_CB_CALLER, and also inline when already on the main thread;
        // otherwise it posts to the main looper, so every other thread type means the main thread.
        if (threadType == ConstProp.LISTENER_CB_CALLER || Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
