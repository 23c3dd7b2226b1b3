/*
 * Builds the SDK's channel objects from a JSON config in the app's assets, with keys set at run
 * time laid over it, and keeps the main channel as the static instance. init creates the main
 * channel by reflection, or NoChannel if that fails. It feeds the main channel every prop and then
 * its special config, then creates each sub-channel, gives it the same config and files it in the
 * main channel's sdkInstMap. setConfigValue and init share the class lock, so no key is added
 * while init copies them.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Entry of the UniSDK. init(Context) reads the channel config shipped in the app's assets
 * (CONFIG_FILE, a JSON object): "main" is the class name of the main channel, "sub" the class
 * names of the sub-channels; every other key is a prop of the main channel, and every channel
 * reads its own keys from the same object (doSepcialConfigVal). Channels are created by class
 * name with their (Context) constructor; one that is not in the build is left out and logged.
 * Keys given with setConfigValue before init are added to the shipped config (the server URLs of
 * the stand-in server in runs and tests).
 */
public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";

    public static final String CONFIG_FILE = "ntunisdk_config.json";
    private static final String BASE_VERSION = "1.8.0";

    /**
     * Null until the first init; each later init replaces it with a newly built main channel.
     */
    private static GamerInterface inst;
    private static final DownloadInst dlInst = new DownloadInst();
    /**
     * Never cleared, so a key set once is laid over the shipped config on every later init.
     */
    private static final JSONObject configValues = new JSONObject();

    public static GamerInterface getInst() {
        return inst;
    }

    /** The downloader; usable before init. */
    public static DownloadInst getDLInst() {
        return dlInst;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }

    /** A config key given at run time; it counts from the next init on, over the shipped value. */
    public static synchronized void setConfigValue(String key, String value) {
        try {
            configValues.put(key, value);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "config value " + key + " not set: " + e);
        }
    }

    /** Creates the main channel and its sub-channels from the config; returns the main channel. */
    public static synchronized GamerInterface init(Context ctx) {
        JSONObject config = readConfig(ctx);
        // Runs under the same class lock as setConfigValue, so configValues cannot change during
        // this loop; a key here replaces the shipped value of the same key.
        for (Iterator<String> it = configValues.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                config.put(key, configValues.get(key));
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "config value " + key + " not used: " + e);
            }
        }
        // A missing or unreadable config file gives an empty object, so optString yields "" and
        // create returns null; the SDK then runs on NoChannel.
        SdkBase main = create(config.optString("main"), ctx);
        if (main == null) {
            main = new NoChannel(ctx);
        }
        // Set before the props are applied, so getInst already returns this channel while its
        // doConfigVal calls run.
        inst = main;
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // "main" and "sub" only say which channels to build, so they are not handed on as
            // props.
            if (!"main".equals(key) && !"sub".equals(key)) {
                main.doConfigVal(config, key);
            }
        }
        main.doSepcialConfigVal(config);
        JSONArray subs = config.optJSONArray("sub");
        // With no "sub" array the loop is skipped; a sub that cannot be created is left out and
        // the rest still load, each filed under its getChannel name.
        for (int i = 0; subs != null && i < subs.length(); i++) {
            SdkBase sub = create(subs.optString(i), ctx);
            if (sub != null) {
                sub.doSepcialConfigVal(config);
                main.sdkInstMap.put(sub.getChannel(), sub);
            }
        }
        return main;
    }

    /**
     * Returns null without logging for a null or empty name; otherwise the class needs a public
     * constructor that takes a single Context.
     */
    private static SdkBase create(String className, Context ctx) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(className);
            return (SdkBase) cls.getConstructor(Context.class).newInstance(ctx);
        } catch (Throwable e) {
            UniSdkUtils.e(TAG, "channel " + className + " not created: " + e);
            return null;
        }
    }

    private static JSONObject readConfig(Context ctx) {
        // try-with-resources closes the asset stream even when reading or parsing fails.
        try (InputStream in = ctx.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8; a JSON syntax error lands in the catch, so a broken file acts like
            // a missing one.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, CONFIG_FILE + " not read: " + e);
            return new JSONObject();
        }
    }

    /** Stands for the main channel when the config names none that is in the build: no account, no pay. */
    private static final class NoChannel extends SdkBase {
        NoChannel(Context ctx) {
            super(ctx);
        }

        @Override
        public void login() {
            // Reports the login as done at once with code 1, so the login callback still fires.
            loginDone(1);
        }

        @Override
        public void logout() {
            logoutDone(1);
        }

        @Override
        public void openManager() {
        }

        @Override
        public void upLoadUserInfo() {
        }

        @Override
        public void checkOrder(OrderInfo orderInfo) {
            // Every order fails the check with the reason "no channel" and goes straight back
            // through checkOrderDone.
            orderInfo.setOrderStatus(OrderInfo.ORDER_STATUS_CHECK_ERR);
            orderInfo.setOrderErrReason("no channel");
            checkOrderDone(orderInfo);
        }

        @Override
        public String getChannel() {
            return "none";
        }

        @Override
        public String getLoginUid() {
            return "";
        }

        @Override
        public String getLoginSession() {
            return ConstProp.S_NOT_LOGIN_SESSION;
        }
    }
}
