/*
 * Serves as the native end of a JavaScript bridge. JSCall finds a public method by name that takes
 * one JSONArray and invokes it reflectively on the shared singleton, so each bridged command is
 * just a public method with that signature. Handlers cast the stored context to Client, fetch a
 * plugin by string key and forward their arguments to it. Most answers travel back later as events
 * through the Egret plugin's sendToJS, as an event name plus JSON text, while the direct return
 * value stays empty. setContext must receive the Client activity before any handler runs.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Debug;
import android.util.Log;
import android.view.Window;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.Cache;

public class Efunction {

    private static final String TAG = "Efunction";

    /**
     * Created eagerly when the class loads, so getInstance never returns null. JSCall invokes
     * handlers on this same object rather than on this, so the context set through setContext on
     * the singleton is the one every handler sees.
     */
    private static Efunction instance = new Efunction();

    /**
     * Handlers cast this to Client and to Activity, so it must be the Client activity. Another
     * Context type makes them throw ClassCastException, and a null one NullPointerException, both
     * of which JSCall catches wrapped in InvocationTargetException.
     */
    private Context context;
    /**
     * Kept as a Context but cast to Activity in stopLaunchVideo, which also clears it after
     * finishing that activity.
     */
    private Context launchVideo;
    public static Efunction getInstance() {
        return instance;
    }

    /**
     * Has to run before the first bridged call, because nearly every handler dereferences and
     * casts this field.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Only registers the activity; stopLaunchVideo does nothing unless a non-null value was stored
     * here first.
     */
    public void setLaunchVideo(Context launchVideo) {
        this.launchVideo = launchVideo;
    }

    // Dispatches a JS call to the public method of this class with the given name.
    public String JSCall(String methodName, JSONArray args) {

        Log.d(TAG, "JSCall:" + methodName + ":" + args);
        // Returned unchanged when lookup or invocation fails, so the caller cannot tell a failure
        // apart from a handler that legitimately returned an empty string.
        String callReturn = "";
        try {
            // getMethod matches only public methods whose single parameter is exactly JSONArray.
            // getOnlyAppChannel, setAppChannel, setAppInfo and setAndroidInfo take no arguments,
            // so calls to them by name end in NoSuchMethodException and only reach Java through
            // getAppInfo or other Java callers.
            Method method = instance.getClass().getMethod(methodName, JSONArray.class);
            // Any exception thrown inside a handler, including ClassCastException or
            // NullPointerException from the plugin casts, arrives here wrapped in
            // InvocationTargetException and is only printed.
            callReturn = (String)method.invoke(instance, args);
        } catch (IllegalAccessException e){
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return callReturn;
    }

    /**
     * Returns a fixed string without touching context, so it answers even before setContext has
     * been called.
     */
    public String test(JSONArray args) {
        Log.d(TAG, "test:" + args);
        return "testxxxx";
    }

    public String JSNativeBrightSetup(JSONArray args) {
        Log.d(TAG, "JSNativeBrightSetup");
        return "JSNativeBrightSetup";
    }

    public String loginUILoad(JSONArray args) {
        // Like most UniSDK handlers, fetches the plugin by key on every call instead of caching
        // it, and has no catch of its own, so failures surface in JSCall.
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.loginUILoad();
        return "loginUILoad";
    }

    public String loginRequest(JSONArray args) {
        Log.d(TAG, "login: " + args.toString());
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        // The whole array is passed on unparsed; its layout is interpreted entirely by
        // PluginUniSDK.tryLogin.
        unisdkPlugin.tryLogin(args);
        return "";
    }

    public String setLoginToken(JSONArray args) {
        Log.d(TAG, "set login token");
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.setLoginToken(args);
        return "";
    }

    public String clientRoleEnter(JSONArray args) {
        Log.d(TAG, "clientRoleEnter: " + args.toString());
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.clientRoleEnter(args);
        return "";
    }

    public String userCenterRequest(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.userCenter();
        return "";
    }

    /**
     * Sends the same array to UniSDK first and AppDump second. Nothing here catches, so an
     * exception in the first call skips the second.
     */
    public String uploadUserInfo(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.uploadUserInfo(args);

        PluginAppDump dumpPlugin = (PluginAppDump)((Client)context).getPlugin("AppDump");
        dumpPlugin.uploadUserInfo(args);

        return "";
    }

    public String userCompactRequest(JSONArray args) {

        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.showCompactView(true);
        return "";
    }

    public String openQRCodeScanner(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.callQRCodeScanner(args);
        return "";
    }

    public String tryGuestBind(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.tryGuestBind(args);
        return "";
    }

    public String tryLogout(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.tryLogout(args);
        return "";
    }

    /**
     * Wraps even the cast in a catch-all, so a missing or wrongly typed push plugin is printed
     * here instead of reaching JSCall.
     */
    public String createNativePush(JSONArray args) {
        try {
            PluginNgPush pluginPush = (PluginNgPush)((Client)context).getPlugin("NgPush");
            pluginPush.createNativePush(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String removeNativePush(JSONArray args) {
        try {
            PluginNgPush pluginPush = (PluginNgPush)((Client)context).getPlugin("NgPush");
            pluginPush.removeNativePush(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The list is not returned directly but delivered as an onNativePushList event carrying the
     * array's JSON text.
     */
    public String getAllNativePush(JSONArray args) {
        PluginNgPush pluginPush = (PluginNgPush)((Client)context).getPlugin("NgPush");
        JSONArray pushlist = pluginPush.getAllNativePush(args);

        PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
        egretPlugin.sendToJS("onNativePushList", pushlist.toString());
        return "";
    }

    /**
     * Writes the first argument to two places, the SDK property RESOURCE_VERSION and the crash
     * reporter parameter res_version, so both report the same resource version. A missing first
     * element throws before either is written.
     */
    public String updateResVersion(JSONArray args) {
        try {
            String resVersion = args.getString(0);
            SdkMgr.getInst().setPropStr("RESOURCE_VERSION", resVersion);
            NTCrashHunterKit.sharedKit().setParam("res_version", resVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String setSDKJFGas3Url(JSONArray args) {
        try {
            String gas3url = args.getString(0);
            Log.d(TAG, "setSDKJFGas3Url:" + gas3url);
            SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL", gas3url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String paymentRequest(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.tryPayment(args);
        return "";
    }

    /**
     * The plugin is fetched before the try, so only reading the command text is guarded by the
     * JSON catch.
     */
    public String sendRecordCmd(JSONArray args) {
        PluginNgVoice ngvoicePlugin = (PluginNgVoice)((Client)context).getPlugin("NgVoice");
        try {
            String cmdBody = args.getString(0);
            ngvoicePlugin.doRecordCmd(cmdBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The view switch is posted to the UI thread and may run after this method returns, while the
     * visibility event below is sent at once on the calling thread.
     */
    public String switchToEgret(JSONArray args) {
        Log.d(TAG, "switchToEgret:" + args);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Client)context).switchToEgret();
            }
        });
        PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
        // The event is sent only when the Egret plugin's hidden flag is set, and its payload
        // reports that flag's current value.
        if (egretPlugin.hidden) {
            try {
                JSONObject visibleState = new JSONObject();
                visibleState.put("hidden", egretPlugin.hidden);
                egretPlugin.sendToJS("nativeVisibleChange", visibleState.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Stores one key/value pair in the same preferences file getKV reads. Strings go through
     * putString; every other value is cast to Number and stored as a long, so 2.9 is stored as 2.
     * A boolean or object value makes the cast throw ClassCastException, which JSCall prints and
     * nothing is written.
     */
    public String setKV(JSONArray args) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = context.getSharedPreferences("Dhh5PrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        try {
            String key = args.getString(0);
            Object jvalue = args.get(1);
            if (jvalue instanceof String) {
                editor.putString(key, (String)jvalue);
            } else {
                Number value = (Number)jvalue;
                editor.putLong(key, value.longValue());
            }
            // commit writes synchronously, so a getKV issued afterwards sees the new value.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Answers synchronously with a JSON object of the form {"key":..,"value":..}. The default
     * value in position 1 also selects the getter, so with nothing stored, ["vol", 5] returns
     * {"key":"vol","value":5}.
     */
    public String getKV(JSONArray args) {
        SharedPreferences settings = context.getSharedPreferences("Dhh5PrefsFile", 0);
        JSONObject kv = new JSONObject();
        try {
            String key = args.getString(0);
            Object defvalue = args.get(1);
            kv.put("key", key);
            // A key saved as a string but read with a numeric default, or the other way round,
            // makes SharedPreferences throw ClassCastException, which escapes this JSON catch.
            if (defvalue instanceof String) {
                kv.put("value", settings.getString(key, (String)defvalue));
            } else {
                Number nvalue = (Number)defvalue;
                kv.put("value", settings.getLong(key, nvalue.longValue()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If either argument is missing, the key is never put, so the result is {}.
        return kv.toString();
    }

    /**
     * Ends the process at once without finishing the activity; the return statement is never
     * reached. closeClient does the same.
     */
    public String exit(JSONArray args) {
        System.exit(0);
        return "";
    }

    /**
     * Sends the decor view's current pixel size as an initNativeInputElement event.
     */
    public String initedUIManager(JSONArray args) {
        PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
        Window window = ((Client)context).getWindow();
        // Before the first layout pass the decor view measures 0 by 0, so a call made that early
        // reports zeros.
        int width = window.getDecorView().getWidth();
        int height = window.getDecorView().getHeight();
        JSONObject systemInfo = new JSONObject();
        try {
            systemInfo.put("width", width);
            systemInfo.put("height", height);
            egretPlugin.sendToJS("initNativeInputElement", systemInfo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String refreshUIVisilityMode(JSONArray args) {
        ((Client)context).setSystemUIVisilityMode();
        return "";
    }

    public String refreshUIVisilityModeDelay(JSONArray args) {
        ((Client)context).setSystemUiVisibilityDelay();
        return "";
    }

    /**
     * The parameter is final because the anonymous Runnable captures it.
     */
    public String openKeyboard(final JSONArray args) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All ten values are read on the UI thread after this method has already returned.
                // A malformed array therefore fails only here and is printed. Positions 0 and 1
                // are strings, 2 to 7 ints, 8 a boolean and 9 an int, in the order showInputView
                // takes them.
                try {
                    ((Client)context).showInputView(
                            args.getString(0),
                            args.getString(1),
                            args.getInt(2),
                            args.getInt(3),
                            args.getInt(4),
                            args.getInt(5),
                            args.getInt(6),
                            args.getInt(7),
                            args.getBoolean(8),
                            args.getInt(9)
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return "";
    }

    /**
     * Posts the close to the UI thread, so the input view is still open when this returns.
     */
    public String closeKeyboard(JSONArray args) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Client)context).closeInputView();
            }
        });
        return "";
    }

    public String refreshGame(JSONArray args) {
        ((PluginEgret)((Client)context).getPlugin("Egret")).refreshGame();
        return "";
    }

    public String refreshGameUrl(JSONArray args) {
        try {
            String newUrl = args.getString(0);
            ((PluginEgret)((Client)context).getPlugin("Egret")).refreshGameUrl(newUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Replies through a setNgPushInfo event, not the return value.
     */
    public String getNgPushInfo(JSONArray args) {
        try {
            JSONObject pushinfo = new JSONObject();
            String token = PushManager.getToken();
            // An empty token from PushManager falls back to the one held in
            // Dhh5PushClientReceiver.TOKEN. A null token is not equal to the empty string and is
            // passed through, and JSONObject.put with null removes the key.
            pushinfo.put("token", "".equals(token) ? Dhh5PushClientReceiver.TOKEN : token);
            // state is 1 when Utils reports notifications enabled, otherwise 0.
            pushinfo.put("state", Utils.isNotificationEnabled(context) ? 1 : 0);
            PluginEgret egretPlugin = ((PluginEgret)((Client)context).getPlugin("Egret"));
            egretPlugin.sendToJS("setNgPushInfo", pushinfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reports the process's total proportional set size as an updateMemoryInfo event.
     */
    public String getMemoryInfo(JSONArray args) {
        try {
            Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memInfo);
            // getTotalPss is in kilobytes; multiplying by the long 1024L gives bytes without int
            // overflow, so 250000 becomes 256000000.
            long mem_usage = memInfo.getTotalPss() * 1024L;

            JSONObject mem_info = new JSONObject();
            mem_info.put("mem_usage", mem_usage);

            ((PluginEgret)((Client)context).getPlugin("Egret")).sendToJS("updateMemoryInfo", mem_info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reports remaining charge as an updateBatteryInfo event, with the catch-all also covering a
     * missing service.
     */
    public String getBatteryInfo(JSONArray args) {
        try {
            BatteryManager bm = (BatteryManager)context.getSystemService(context.BATTERY_SERVICE);
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as an integer percentage.
            int bl = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            JSONObject battery_info = new JSONObject();
            battery_info.put("battery_level", bl);
            ((PluginEgret)((Client)context).getPlugin("Egret")).sendToJS("updateBatteryInfo", battery_info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reports this app's cumulative received and sent traffic, looked up by its own uid.
     */
    public String getNetflowInfo(JSONArray args) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            long total_netflow_dl = TrafficStats.getUidRxBytes(appInfo.uid);
            long total_netflow_ul = TrafficStats.getUidTxBytes(appInfo.uid);

            // TrafficStats returns a negative value when counts are unavailable. Only when both
            // sides are negative is nothing sent; a single unsupported side of -1 is still sent,
            // as 0, because integer division truncates toward zero.
            if (total_netflow_dl < 0 && total_netflow_ul < 0) {
                return "";
            }

            JSONObject netflow_info = new JSONObject();
            // Bytes become whole kilobytes, so 5242880 received bytes are sent as 5120.
            netflow_info.put("netflow_dl", total_netflow_dl / 1024);
            netflow_info.put("netflow_ul", total_netflow_ul / 1024);

            ((PluginEgret)((Client)context).getPlugin("Egret")).sendToJS("updateNetflowInfo", netflow_info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getPrfileInfo(JSONArray args) {
        try {
            JSONObject profile_info = new JSONObject();
            Utils.getPrfileInfo(context, profile_info);
            ((PluginEgret)((Client)context).getPlugin("Egret")).sendToJS("updateProfileInfo", profile_info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Both reading the size and the plugin call sit in a catch-all, so a missing number or plugin
     * is only printed.
     */
    public String setCacheMaxSize(JSONArray args) {
        try {
            long bytes = args.getLong(0);
            ((PluginEgret)((Client)context).getPlugin("Egret")).setCacheMaxSize(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike the other handlers, treats every element as a URL instead of reading fixed positions;
     * an empty array passes an empty String[] to the plugin.
     */
    public String setNonCheckUrl(JSONArray args) {
        try {
            String[] urls = new String[args.length()];
            for (int i = 0; i < args.length(); ++i) {
                urls[i] = args.getString(i);
            }

            ((PluginEgret)((Client)context).getPlugin("Egret")).setNonCheckUrl(urls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String clearCache(JSONArray args) {
        try {
            ((PluginEgret)((Client)context).getPlugin("Egret")).clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the total and cache-hit counters one after the other and sends them together as a
     * sendResCacheRequestInfo event.
     */
    public String getResCacheRequestInfo(JSONArray args) {
        try {
            PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
            int totalcount = egretPlugin.getResCacheTotalRequestCount();
            int cachecount = egretPlugin.getResCacheCacheRequestCount();
            JSONObject info = new JSONObject();
            info.put("totalCount", totalcount);
            info.put("cacheCount", cachecount);
            Log.d(TAG, "call sendResCacheRequestInfo:" + info.toString());
            egretPlugin.sendToJS("sendResCacheRequestInfo", info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Delivers the SDK udid twice: directly through sendSdkUdid, and as a sendSdkUdid event
     * wrapping it in {"udid":..}.
     */
    public String getSdkUdid(JSONArray args) {
        try {
            String udid = SdkMgr.getInst().getUdid();

            PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
            egretPlugin.sendSdkUdid(udid);
            JSONObject info = new JSONObject();
            info.put("udid", udid);
            egretPlugin.sendToJS("sendSdkUdid", info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Position 0 must be a JSON object; it is handed to the voice plugin whole.
     */
    public String setVoiceInit(JSONArray args) {
        PluginNgVoice ngvoicePlugin = (PluginNgVoice)((Client)context).getPlugin("NgVoice");
        try {
            JSONObject initparam = args.getJSONObject(0);
            ngvoicePlugin.setVoiceInit(initparam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String setVoiceProp(JSONArray args) {
        PluginNgVoice ngvoicePlugin = (PluginNgVoice)((Client)context).getPlugin("NgVoice");
        try {
            JSONObject propobj = args.getJSONObject(0);
            ngvoicePlugin.setVoiceProp(propobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Position 0 is the operation and position 1 its info string; both must be present, or neither
     * reaches the plugin.
     */
    public String sendVoiceCmd(JSONArray args) {
        PluginNgVoice ngvoicePlugin = (PluginNgVoice)((Client)context).getPlugin("NgVoice");
        try {
            String op = args.getString(0);
            String info = args.getString(1);
            ngvoicePlugin.doVoiceCmd(op, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String openCustomerServiceView(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.openServiceView(args);
        return "";
    }

    public String closeCustomerServiceView(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.closeServiceView(args);
        return "";
    }

    /**
     * Accepts the call and returns at once, so JSCall resolves the name without a lookup failure.
     */
    public String reciveCustomerServiceMsg(JSONArray args) {
        return "";
    }

    public String setCustomerServiceToken(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.setServiceToken(args);
        return "";
    }

    /**
     * Position 0 must be an int error code; otherwise nothing is logged to the SDK.
     */
    public String sendUpdateResLog(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        try {
            int errorcode = args.getInt(0);
            unisdkPlugin.updateLog(errorcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String closeClient(JSONArray args) {
        java.lang.System.exit(0);
        return "";
    }

    /**
     * Takes no arguments, so JSCall cannot reach it. It reads both channels from SDK properties,
     * while setAppChannel uses the SDK getters and adds isFirstLogin.
     */
    public String getOnlyAppChannel() {
        try {
            JSONObject appinfo = new JSONObject();
            appinfo.put("appChannel", SdkMgr.getInst().getPropStr("APP_CHANNEL"));
            appinfo.put("loginChannel", SdkMgr.getInst().getPropStr("LOGIN_CHANNEL"));
            appinfo.put("authTypeName", SdkMgr.getInst().getAuthTypeName());
            PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
            egretPlugin.sendToJS("setOnlyAppChannel", appinfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes no arguments and is invoked from getAppInfo; the result goes out as a setAppChannel
     * event.
     */
    public String setAppChannel() {
        SharedPreferences settings = context.getSharedPreferences("Dhh5PrefsFile", 0);
        try {
            JSONObject appinfo = new JSONObject();
            appinfo.put("appChannel", SdkMgr.getInst().getAppChannel());
            appinfo.put("loginChannel", SdkMgr.getInst().getChannel());
            appinfo.put("authTypeName", SdkMgr.getInst().getAuthTypeName());
            // Reads a boolean from the same preferences file setKV writes to, defaulting to true
            // when the key has never been stored.
            appinfo.put("isFirstLogin", settings.getBoolean("isFirstLogin", true));
            PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
            egretPlugin.sendToJS("setAppChannel", appinfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Records the engine version from position 0, then sends three events in a fixed order:
     * setAppInfo, setAppChannel and setAndroidInfo.
     */
    public String getAppInfo(JSONArray args) {
        try {
            String egretVersion = args.getString(0);
            SdkMgr.getInst().setPropStr("ENGINE_VERSION", egretVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These run even when the version argument was missing, because the JSON catch above does
        // not return.
        setAppInfo();
        setAppChannel();
        setAndroidInfo();
        return "";
    }

    public String setAppInfo() {
        try {
            JSONObject sdkDevice = Utils.getSdkDeviceInfo(context);
            PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
            egretPlugin.sendToJS("setAppInfo", sdkDevice.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getCutoutInfo(JSONArray args) {
        try {
            JSONObject cutoutinfo = new JSONObject();
            Utils.getCutoutInfo(context, cutoutinfo);
            PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
            egretPlugin.sendToJS("setCutoutInfo", cutoutinfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each Utils call adds its own fields to the one shared object in turn. All of them sit in one
     * try, so an exception in any step skips the remaining steps and the setAndroidInfo event.
     */
    public String setAndroidInfo() {
        try {
            JSONObject androidInfo = new JSONObject();
            Utils.getMemoryInfo(context, androidInfo);
            Utils.getRomMemroy(androidInfo);
            Utils.getSDCardMemory(androidInfo);
            Utils.getCpuCount(androidInfo);
            Utils.getMaxCpuFreq(androidInfo);
            Utils.getMinCpuFreq(androidInfo);
            Utils.getCpuName(androidInfo);
            Utils.getVersion(androidInfo);
            Utils.getHarmonyOsInfo(androidInfo);
            Utils.isCpu64(androidInfo);

            Log.d(TAG, "setAndroidInfo:" + androidInfo.toString());
            PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
            egretPlugin.sendToJS("setAndroidInfo", androidInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Positions are conftype, tag and value.
     */
    public String setDumpCon(JSONArray args) {
        try {
            int conftype = args.getInt(0);
            String tag = args.getString(1);
            String value = args.getString(2);

            PluginAppDump dumpPlugin = (PluginAppDump)((Client)context).getPlugin("AppDump");
            // 1 binds the tag/value condition and 0 unbinds it; any other number does nothing,
            // without a log line.
            if (conftype == 1) {
                dumpPlugin.bindCondition(tag, value);
            } else if (conftype == 0) {
                dumpPlugin.unbindConditon(tag, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String postJsScriptError(JSONArray args) {
        PluginAppDump dumpPlugin = (PluginAppDump)((Client)context).getPlugin("AppDump");
        dumpPlugin.postJsScriptError(args);
        return "";
    }

    public String ntOpenWebView(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.openWebView(args);
        return "";
    }

    public String ntOpenSurvey(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.openSurvey(args);
        return "";
    }

    public String ntCloseWebView(JSONArray args) {
        PluginUniSDK unisdkPlugin = (PluginUniSDK)((Client)context).getPlugin("UniSDK");
        unisdkPlugin.closeWebView(args);
        return "";
    }

    /**
     * state is 1 when the SDK reports the MODE_HAS_PERSONALINFOLIST feature, otherwise 0, sent as
     * a setPersonalInfoListState event.
     */
    public String getPersonalInfoListMode(JSONArray args) {
        try {
            JSONObject info = new JSONObject();
            info.put("state", SdkMgr.getInst().hasFeature("MODE_HAS_PERSONALINFOLIST") ? 1 : 0);
            ((PluginEgret)((Client)context).getPlugin("Egret")).sendToJS("setPersonalInfoListState", info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Position 0 is the content type and position 1 the channel id; the whole array is passed on
     * to whichever share call runs.
     */
    public String ntShare(JSONArray args) {
        try {
            PluginShare shareplugin = (PluginShare)((Client)context).getPlugin("share");
            String contType = args.getString(0);
            int channelId = args.getInt(1);

            // An unavailable channel gets an immediate failure callback with code 1 and nothing
            // else happens.
            if (!shareplugin.hasPlatform(channelId)) {
                shareplugin.sendShareCallback(false, 1);
                return "";
            }

            // Without permission the array is handed to waitToShare instead of being shared now.
            if (!shareplugin.checkPermision()) {
                shareplugin.waitToShare(args);
            } else {
                // Only these three type strings dispatch; any other type sends nothing and no
                // callback.
                switch (contType) {
                    case "TYPE_TEXT_ONLY":
                        shareplugin.doShareText(args);
                        break;
                    case "TYPE_IMAGE":
                        shareplugin.doShareImg(args);
                        break;
                    case "TYPE_LINK":
                        shareplugin.doShareLink(args);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Positions 0 and 1 are strings and 2 an int, passed in that order to saveBase64str.
     */
    public String ntSaveImg(JSONArray args) {
        try {
            PluginShare shareplugin = (PluginShare)((Client)context).getPlugin("share");
            shareplugin.saveBase64str(
                    args.getString(0),
                    args.getString(1),
                    args.getInt(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String openNativeUrl(JSONArray args) {
        return openBrowser(args);
    }

    /**
     * Opens position 0 as a URI with ACTION_VIEW, letting the system pick an app to handle it.
     */
    public String openBrowser(JSONArray args) {
        try {
            String url = args.getString(0);
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            // Started from the stored activity, so no new-task flag is needed. When no app handles
            // the URI, startActivity throws ActivityNotFoundException, which this catch does not
            // cover and JSCall prints.
            context.startActivity(it);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Sends the package's version name as version and its integer code as build, for example
     * {"version":"1.2.0","build":120}.
     */
    public String getAppVersion(JSONArray args) {
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            String versionName = packageInfo.versionName;
            JSONObject appinfo = new JSONObject();
            appinfo.put("version", versionName);
            appinfo.put("build", versionCode);
            ((PluginEgret)((Client)context).getPlugin("Egret")).sendToJS("setAppVersion", appinfo.toString());
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Deliberately crashes on a timer thread to test crash dumping.
    public String dumpApp(JSONArray args) {
        // The task body runs on the Timer's own thread, outside any try, so its exception reaches
        // that thread's uncaught exception handler instead of JSCall's catch.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int[] testarr = {1,2,4,6};
                // Index 10 of a four-element array throws ArrayIndexOutOfBoundsException here, so
                // the division by zero on the next line is never reached.
                int x =  testarr[10];
                int y = testarr[1] / 0;
            }
        };
        Timer timer = new Timer();
        // The one-second delay lets this method return its empty string before the task fails.
        timer.schedule(task, 1000);
        return "";
    }

    public String setCompactUrl(JSONArray args) {
        try {
            String compactUrl = args.getString(0);
            Log.d(TAG, "setCompactUrl:" + compactUrl);
            SdkMgr.getInst().setPropStr("COMPACT_URL", compactUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String unisdkExtendFun(JSONArray args) {
        try {
            Log.d(TAG, args.getString(0));
            SdkMgr.getInst().ntExtendFunc(args.getString(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Position 0 picks the type and position 1 is the key. For example, [1,"FOO",3] calls
     * setPropInt with FOO and 3, while [0,"FOO","x"] stores the string x.
     */
    public String unisdkSetProp(JSONArray args) {
        try {
            String key = args.getString(1);
            // Any type flag other than 1 stores position 2 as a string.
            if (args.getInt(0) == 1) {
                Log.d(TAG, "unisdk-setPropInt key="+key+", value="+args.getInt(2));
                SdkMgr.getInst().setPropInt(key, args.getInt(2));
            } else {
                Log.d(TAG, "unisdk-setPropStr key="+key+", value="+args.getString(2));
                SdkMgr.getInst().setPropStr(key, args.getString(2));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the same type flag as unisdkSetProp. The answer goes back as a getPropCallback event of
     * the form {"key":..,"value":..}.
     */
    public String unisdkGetProp(JSONArray args) {
        try {
            String key = args.getString(1);
            JSONObject ret = new JSONObject();
            ret.put("key", key);
            if (args.getInt(0) == 1) {
                Log.d(TAG, "unisdk-getPropInt key="+key);
                // A missing int property reads as 0; a missing string property reads as the empty
                // string.
                ret.put("value", SdkMgr.getInst().getPropInt(key, 0));
            } else {
                Log.d(TAG, "unisdk-getPropStr key="+key);
                ret.put("value", SdkMgr.getInst().getPropStr(key, ""));
            }
            // callback
            ((PluginEgret)((Client)context).getPlugin("Egret")).sendToJS("getPropCallback", ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Asks the permission plugin to request the named permission. The outcome is not returned
     * here, and a missing name only logs a fixed message.
     */
    public String reqPermission(JSONArray args) {
        try {
            PluginPermission permissionPlugin = (PluginPermission)((Client)context).getPlugin("Permission");
            String permission = args.getString(0);
            permissionPlugin.aquairePermission(permission);
        } catch (JSONException e) {
            Log.d(TAG, "req permission error");
        }
        return "";
    }

    /**
     * Answers synchronously with {"v":1} when the permission is held and {"v":0} when it is not.
     */
    public String hasPermission(JSONArray args) {
        // Stays {} when the permission name is missing.
        String ret = "{}";
        try {
            String permission = args.getString(0);
            PluginPermission permissionPlugin = (PluginPermission)((Client)context).getPlugin("Permission");
            JSONObject obj = new JSONObject();
            obj.put("v", permissionPlugin.hasPermission(permission) ? 1 : 0);
            ret = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends the query part of the Egret plugin's current game URL as a setNativeSearch event.
     */
    public String getNativeSearch(JSONArray args) {
        try {
            PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
            // The limit of 2 splits only at the first '?', so "index.html?a=1&b=2" sends
            // {"search":"a=1&b=2"}. A URL without '?' yields one part and nothing is sent.
            String[] arrStr = egretPlugin.gameurl.split("\\?", 2);
            if (arrStr.length > 1) {
                JSONObject searchobj = new JSONObject();
                searchobj.put("search", arrStr[1]);
                egretPlugin.sendToJS("setNativeSearch", searchobj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the refresh rate the Egret plugin already holds as a setDeviceRefreshRate event; no
     * measurement happens here.
     */
    public String getDeviceRefreshRate(JSONArray args) {
        try {
            PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
            float refreshRate = egretPlugin.deviceRefreshRate;
            Log.d("Efunction", "$$$$$$$$$$$$$$ get refresh rate:" + refreshRate);
            JSONObject rateobj = new JSONObject();
            rateobj.put("rate", refreshRate);
            egretPlugin.sendToJS("setDeviceRefreshRate", rateobj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Closes the activity registered through setLaunchVideo, using a fade animation.
     */
    public String stopLaunchVideo(JSONArray args) {
        try {
            // overridePendingTransition must follow finish for the fade to apply to that exit.
            // Clearing the field afterwards makes later calls do nothing.
            if (launchVideo != null) {
                ((Activity)launchVideo).finish();
                ((Activity)launchVideo).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                launchVideo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts the watcher service through Client, then asks AppDump to check for crash records to
     * upload.
     */
    public String startWatcherService(JSONArray args) {
        try {
            ((Client)context).startWatcherService();

            // Unlike the other handlers, this one checks for a null plugin before calling it.
            PluginAppDump appDumpPlugin = (PluginAppDump)((Client)context).getPlugin("AppDump");
            if (appDumpPlugin != null) {
                appDumpPlugin.checkUploadCrashRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public String gotoNotificationSetting(JSONArray args) {
        Utils.gotoSet(context);
        return "";
    }

    /**
     * Without a valid position 0, the plugin is still configured, but disabled and with the
     * default thread count "64".
     */
    public String useOrbit(JSONArray args) {
        boolean enable = false;
        String threadNum = "64";

        try {
            // enable becomes true only when position 0 is exactly 1 and parsing finishes. A second
            // element, kept as a string, replaces the thread count.
            boolean enableArg = args.getInt(0) == 1;
            if (args.length() > 1) {
                threadNum = args.getString(1);
            }
            enable = enableArg;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The thread count is set before the enabled flag, in that order.
        PluginOrbit orbitPlugin = (PluginOrbit)((Client)context).getPlugin("Orbit");
        orbitPlugin.setThreadNum(threadNum);
        orbitPlugin.setEnabled(enable);

        return "";
    }

    public String removeCache(JSONArray args) {
        PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
        try {
            String url = args.getString(0);
            egretPlugin.removeCache(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sets a static flag in the cache library: 1 enables the size check, and any other int
     * disables it.
     */
    public String downloadCheckSize(JSONArray args) {
        try {
            boolean enable = args.getInt(0) == 1;
            Cache.setCheckSize(enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes position 0 as the content of a file named by position 1, inside the app's external
     * profile directory.
     */
    public String saveToFile(JSONArray args) {
        try {
            String content = args.getString(0);
            String filename = args.getString(1);
            File profileDir = context.getExternalFilesDir("profile");
            File outFile = new File(profileDir, filename);
            // Both paths are compared in canonical form, so ".." segments and symbolic links are
            // resolved before the check.
            String basePath = profileDir.getCanonicalPath();
            // The resolved file must lie strictly below the profile directory. A name such as
            // "../x" is refused with a log line, and so is the directory itself, because of the
            // trailing separator.
            if (!outFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                Log.d(TAG, "saveToFile: invalid filename " + filename);
                return "";
            }
            // Opening the stream truncates an existing file, so each call replaces its earlier
            // content.
            FileOutputStream outputStream = new FileOutputStream(outFile);

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Records the state given in position 0 twice, first through Utils with the context and then
     * in the AppDump plugin.
     */
    public String setLaunchState(JSONArray args) {
        PluginEgret egretPlugin = (PluginEgret)((Client)context).getPlugin("Egret");
        PluginAppDump dumpPlugin = (PluginAppDump)((Client)context).getPlugin("AppDump");

        try {
            String state = args.getString(0);

            Utils.setLaunchState(context, state);
            dumpPlugin.setLaunchState(state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts LaunchVideoActivity from the stored activity; stopLaunchVideo closes it only if that
     * activity was registered through setLaunchVideo.
     */
    public String playLaunchVideo(JSONArray args) {
        context.startActivity(new Intent(context, LaunchVideoActivity.class));
        return "";
    }
}
