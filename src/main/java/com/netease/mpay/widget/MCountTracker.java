/*
 * Wraps an analytics agent behind a lazily created singleton and turns SDK flows (orders, logins,
 * registration, third-party apps, cloud game, pages and clicks) into named events with parameter
 * maps. initTracker must run first: it stores the app key and channel that every agent lookup
 * uses, configures and starts the agent, and sets the initialized flag that trackEvent and
 * getTransactionId check. A shared basic-info map (version, game id, udid, user id) is pushed to
 * the agent whenever it changes. stopTracking stops the agent and drops the singleton, so a later
 * getInstance yields a fresh, uninitialized tracker.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.MCountAgent;
import com.netease.mcount.ViewClickListener;
import com.netease.mpay.BaseActivity;
import com.netease.mpay.GlobalConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCountTracker {

    /**
     * Keys built from numeric codes through codeToString; each holds the decimal text of its code,
     * so keyTen is "10" and keyTwentyFive is "25", since none uses the one code mapped to "more".
     */
    public static final class EventKeys {
        public static final String keyTen = codeToString(10);
        public static final String keyNine = codeToString(9);
        public static final String keyTwentyFour = codeToString(24);
        public static final String keyThree = codeToString(3);
        public static final String keyTwentyTwo = codeToString(22);
        public static final String keyTwentyNine = codeToString(29);
        public static final String keyTwentyThree = codeToString(23);
        public static final String keyTwentyOne = codeToString(21);
        public static final String keyNineteen = codeToString(19);
        public static final String keyFive = codeToString(5);
        public static final String keyFour = codeToString(4);
        public static final String keyEighteen = codeToString(18);
        public static final String keyTwentyFive = codeToString(25);
    }

    // Code 10001 is reported as "more", every other code as its decimal value.
    public static String codeToString(int statusCode) {
        String errorId;
        switch (statusCode) {
            case 10001:
                errorId = "more";
                break;
            default:
                errorId = String.valueOf(statusCode);
        }
        return errorId;
    }

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully constructed tracker
     * to other threads; stopTracking sets it back to null.
     */
    private static volatile MCountTracker instance;

    /**
     * Set by initTracker and cleared by stopTracking; it gates trackEvent and getTransactionId and
     * turns a second initTracker call into a no-op.
     */
    private boolean initialized = false;
    /**
     * Read only inside initTracker, so setDebugMode must be called before initTracker for the
     * value to reach the agent.
     */
    private boolean debugMode = false;

    /**
     * Fields attached to every agent event; the whole map is handed to the agent again after each
     * change.
     */
    private final HashMap<String, Object> basicEventInfo = new HashMap<String, Object>();
    private Context appContext;
    private Handler mainHandler;
    private String appKey;
    private String channel;

    private MCountTracker() {
    }

    /**
     * Looks the agent up by the stored key and channel on every call. A null key becomes an empty
     * string, while a null channel is passed on as is; before initTracker both are unset.
     */
    private MCountAgent getMCountAgent() {
        if (appKey == null) {
            appKey = "";
        }
        return MCountAgent.getInstance(appKey, channel);
    }

    public static MCountTracker getInstance() {
        if (instance == null) {
            synchronized (MCountTracker.class) {
                if (instance == null) {
                    instance = new MCountTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Keys are trimmed, so " id" and "id" land on the same key and the later one in iteration
     * order wins. A null value leaves no entry, and a failing put is logged and only that entry
     * skipped.
     */
    private static JSONObject mapToJson(final Map<String, ?> map) {
        final JSONObject obj = new JSONObject();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            try {
                obj.put(e.getKey().trim(), e.getValue());
            } catch (JSONException e2) {
                Logger2.logException(e2);
            }
        }
        return obj;
    }

    /**
     * Each flow helper builds its parameter map and routes through trackEvent, so all of them are
     * dropped until initTracker has run.
     */
    public static void trackOrderStart(Context context, String payOrder) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", payOrder);

        getInstance().trackEvent(context, "order_start", params);
    }

    public static void trackOrderFinish(Context context, String payOrder, String result) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", payOrder);
        params.put("result", result);

        getInstance().trackEvent(context, "order_finish", params);
    }

    public static void trackCbgStart(Context context) {
        getInstance().trackEvent(context, "cbg_start", null);
    }

    public static void trackCbgFinish(Context context, String result) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("result", result);

        getInstance().trackEvent(context, "cbg_finish", params);
    }

    public static void trackLoginStart(Context context) {
        getInstance().trackEvent(context, "login_start", null);
    }

    /**
     * The account count comes from the stored config for this channel; if reading it fails in any
     * way, the error is logged and 0 is reported.
     */
    public static void trackLoginFinish(Context context, String appChannel, Integer loginType, String result) {
        int accountNum = 0;
        try {
            PayConfigLoader configLoader = new PayConfigLoader(context, appChannel);
            AccountConfig config = configLoader.getConfigStore().read();
            accountNum = configLoader.getAccountStore().query(config.accountKey).accounts.size();
        } catch (Exception e) {
            Logger2.logException(e);
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("result", result);
        params.put("login_type", loginType);
        params.put("account_num", accountNum);

        getInstance().trackEvent(context, "login_finish", params);
    }

    public static void trackAppResult(Context context, String app, String result) {
        // The casts pick the five-argument overload; error code, error message and extra data are
        // all sent as null.
        trackThirdAppResult(context, app, result, (Integer) null, (String) null);
    }

    public static void trackAppResultOnly(Context context, String app) {
        trackAppResult(context, app, null);
    }

    public void trackAppNotInstalled(Context context, String appName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app_name", appName);

        getInstance().trackEvent(context, "app_not_installed", params);
    }

    public static void trackThirdAppResult(Context context, String app, String result, Integer errorCode, String errorMsg) {
        trackThirdApp(context, app, result, errorCode, errorMsg, null);
    }

    /**
     * A null map sends null extradata; otherwise the map is serialized to JSON text first.
     */
    public static void trackThirdAppWithMap(Context context, String app, String result, Map<String, ?> data) {
        String extraData = null;
        if (data != null) {
            extraData = mapToJson(data).toString();
        }
        trackThirdApp(context, app, result, null, null, extraData);
    }

    public static void trackThirdAppWithExtra(Context context, String app, String result, String extraData) {
        trackThirdApp(context, app, result, null, null, extraData);
    }

    /**
     * Shared path for all third-app events. A null or empty app name drops the event, while other
     * null fields are still put as keys with null values.
     */
    private static void trackThirdApp(Context context, String app, String result, Integer errorCode, String errorMsg, String extradata) {
        if (TextUtils.isEmpty(app)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("app", app);
        params.put("result", result);
        params.put("error_code", errorCode);
        params.put("error_msg", errorMsg);
        params.put("extradata", extradata);

        getInstance().trackEvent(context, "third_app", params);
    }

    public String getAppKey() {
        return appKey;
    }

    public void setTimeOffset(long timeOffset) {
        getMCountAgent().setTimeOffsetSec(timeOffset);
    }

    public static void trackRegisterStart(Context context) {
        getInstance().trackEvent(context, "register_start", null);
    }

    public static void trackRegisterFinish(Context context, String result) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("result", result);

        getInstance().trackEvent(context, "register_finish", params);
    }

    public static void trackDoulinkAuthStart(Context context) {
        getInstance().trackEvent(context, "doulink_auth_start", null);
    }

    public static void trackDoulinkAuthFinish(Context context, String result) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("result", result);

        getInstance().trackEvent(context, "doulink_auth_finish", params);
    }

    public static void trackH5AuthStart(Context context) {
        getInstance().trackEvent(context, "h5_auth_start", null);
    }

    public static void trackH5AuthFinish(Context context, String result) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("result", result);

        getInstance().trackEvent(context, "h5_auth_finish", params);
    }

    public static void trackCloudgameLoginStart(Context context) {
        getInstance().trackEvent(context, "cloudgame_login_start", null);
    }

    public static void trackCloudgameLoginFinish(Context context, String result, String reason) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("result", result);
        params.put("reason", reason);

        getInstance().trackEvent(context, "cloudgame_login_finish", params);
    }

    public static void trackCloudgamePayStart(Context context, String payMethod, String payOrder) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("payMethod", payMethod);
        params.put("payOrder", payOrder);

        getInstance().trackEvent(context, "cloudgame_pay_start", params);
    }

    public static void trackCloudgamePayFinish(Context context, String payMethod, String payOrder, String result) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("payMethod", payMethod);
        params.put("payOrder", payOrder);
        params.put("result", result);

        getInstance().trackEvent(context, "cloudgame_pay_finish", params);
    }

    public void stopTracking(Context context) {
        // The guard stops a second call from stopping the agent twice.
        if (!initialized) return;
        initialized = false;
        getMCountAgent().onStop(context);
        // The next getInstance builds a fresh tracker that needs initTracker again; callers still
        // holding this object keep a stopped instance.
        instance = null;
    }

    // These entry points each begin a new transaction.
    public static void onUserAction(Context context, String action) {
        // Actions outside this list fall through and leave the current transaction in place.
        switch (action) {
            case "authenticateUser":
            case "quickAuthenticateUser":
            case "bindGuestUser":
            case "pay":
            case "externalUserPay":
            case "prepayNeteaseCoin":
            case "showUserDialog":
            case "backgroundAuthenticateUser":
            case "backgroundAuthenticateExternalUser":
            case "showRealnameDialog":
                MCountTracker.getInstance().restartTransaction(context);
                break;
        }
    }

    public static void logError(Context context, String errorId) {
        MCountTracker.getInstance().getMCountAgent().logError(context, errorId);
    }

    /**
     * trackEvent starts a transaction only when none exists, so the current ID is cleared first to
     * force a new one even while one is active.
     */
    private void restartTransaction(Context context) {
        getMCountAgent().clearCurrentTransactionId();
        getMCountAgent().startTransaction(context);
    }

    public void trackActivityPage(Context context, String buttonName) {
        // Only BaseActivity contexts supply a page name via getTrackName; other contexts log
        // nothing.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            String trackName = activity.getTrackName(context);
            trackButtonClick(context, trackName, buttonName);
        }
    }

    public void trackPageSwitch(Context context, String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        // Like the click, network-test and online reports, this goes straight to the agent without
        // the initialized check that trackEvent applies.
        getMCountAgent().logPageSwitch(context, pageName);
    }

    public void trackButtonClick(Context context, String pageName, String buttonName) {
        if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(buttonName)) {
            return;
        }
        // The toast appears before logging, and only when the global debug flag is on.
        showDebugToast(context, pageName, buttonName);

        HashMap<String, Object> eventArgs = new HashMap<>();
        eventArgs.put("page_name", pageName);
        eventArgs.put("button_name", buttonName);
        getMCountAgent().logEvent(context, "click", eventArgs);
    }

    private void showDebugToast(final Context context, final String pageName, final String buttonName) {
        if (!GlobalConfig.debug) {
            return;
        }
        // The main-looper handler is made once and reused, so the toast can be requested from any
        // thread.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "页面名：" + pageName + ", 点击名：" + buttonName, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void trackNetworkTest(Context context, String aid, String fingerPrint, String result, String cv) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_id", aid);
        params.put("device_id", fingerPrint);
        params.put("report", result);
        params.put("cv", cv);
        getMCountAgent().logEvent(context, "network-test", params);
    }

    public void trackOnlineReport(Context context, String aid, String fingerprint, String userId, String roleId, String hostId, long[][] onlineIntervals, String clientVersion) {
        // Nothing is sent when there are no intervals; role and host IDs are added only when
        // non-null.
        if (onlineIntervals == null || onlineIntervals.length == 0) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("game_id", aid);
        params.put("device_id", fingerprint);
        params.put("user_id", userId);
        if (roleId != null) {
            params.put("role_id", roleId);
        }
        if (hostId != null) {
            params.put("host_id", hostId);
        }

        JSONArray intervals = new JSONArray();
        for (long[] interval : onlineIntervals) {
            // Rows that are null or shorter than two are skipped and extra elements ignored, e.g.
            // {{100, 200}, {300}} yields one entry {"start":100,"stop":200}.
            if (interval != null && interval.length >= 2) {
                JSONObject intervalObj = new JSONObject();
                try {
                    intervalObj.put("start", interval[0]);
                    intervalObj.put("stop", interval[1]);
                    intervals.put(intervalObj);
                } catch (JSONException e) {
                    Logger2.logException(e);
                }
            }
        }
        params.put("online_intervals", intervals);
        params.put("cv", clientVersion);
        getMCountAgent().logEvent(context, "mpay_online_report", params);
    }

    public void trackEvent(Context context, String eventId, HashMap<String, Object> args) {
        if (!initialized) {
            return;
        }

        // The transaction is opened lazily: an event logged while no transaction ID exists opens
        // one first.
        if (getTransactionId() == null) {
            getMCountAgent().startTransaction(context);
        }
        getMCountAgent().logEvent(context, eventId, args);
    }

    public void initTracker(Context context, String appKey, String channel, String appUniqueId, String subAppKey) {
        // The flag is set before any agent call, so any later call returns here.
        if (initialized) return;
        initialized = true;

        this.appKey = appKey;
        this.channel = channel;
        // An Activity is replaced by its application context so the stored reference does not hold
        // the Activity; other contexts are stored as given.
        if (context instanceof Activity) {
            appContext = context.getApplicationContext();
        } else {
            appContext = context;
        }

        getMCountAgent().setDebugMode(debugMode);
        getMCountAgent().markMainInst();
        getMCountAgent().setMapFileEncryptInDebug(true);
        getMCountAgent().setAppUniqueId(appUniqueId);
        getMCountAgent().setSubAppKey(subAppKey);
        // Server mode 1 is passed as 1 and every other mode as 0, together with the config file
        // name; the setters above run before init and onStart after it.
        getMCountAgent().init(context, GlobalConfig.getServerMode() == 1 ? 1 : 0, "mcount_mpay.json");

        getMCountAgent().onStart(context);

        // Clicks the agent detects on its own also raise the debug toast, with the event ID shown
        // as the page and the object as the button. The toast uses the context passed to
        // initTracker.
        getMCountAgent().setViewClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(String eventId, String obj, Map<String, Object> eventArgs) {
                MCountTracker.this.showDebugToast(context, eventId, obj);
            }
        });
    }

    public void setBasicInfo(String appVersion, String amid, String udid) {
        // Clearing drops any user_id set earlier, so setUserId must be called again after this to
        // keep it on events.
        basicEventInfo.clear();
        basicEventInfo.put("app_ver", appVersion);
        basicEventInfo.put("game_id", amid);
        basicEventInfo.put("udid", udid);
        getMCountAgent().setBasicEventInfoMap(basicEventInfo);
    }

    public synchronized void setUserId(String userId) {
        // A null user ID removes the key rather than storing null.
        if (userId != null) {
            putBasicInfo("user_id", userId);
        } else {
            removeBasicInfo("user_id");
        }
    }

    private void putBasicInfo(String key, Object value) {
        basicEventInfo.put(key, value);
        getMCountAgent().setBasicEventInfoMap(basicEventInfo);
    }

    private void removeBasicInfo(String key) {
        basicEventInfo.remove(key);
        getMCountAgent().setBasicEventInfoMap(basicEventInfo);
    }

    public void setAppUniqueId(String appUniqueId) {
        getMCountAgent().setAppUniqueId(appUniqueId);
    }

    public void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public void trackAdapterViewClick(AdapterView adapterView, List<String> whiteList) {
        getMCountAgent().trackAdapterViewClicked(adapterView, whiteList);
    }

    public void hookPopupWindow(PopupWindow popupWindow) {
        getMCountAgent().hookPopupWindowViewsClicked(popupWindow);
    }

    public void trackViewClick(View v, String eventId) {
        getMCountAgent().trackViewClicked(v, eventId);
    }

    public void trackRecyclerViewClick(RecyclerView recyclerView, List<String> whiteList) {
        getMCountAgent().trackRecyclerViewClicked(recyclerView, whiteList);
    }

    public Context getAppContext() {
        return appContext;
    }

    public void uploadLog(Context context) {
        getMCountAgent().uploadLog(context);
    }

    public String getChannel() {
        return channel;
    }

    public String getTransactionId() {
        // Returns null without asking the agent whenever the tracker is not initialized.
        if (!initialized) return null;
        return getMCountAgent().getCurrentTransactionId();
    }
}
