/*
 * Keeps one analytics agent per appKey/appSecret pair and turns app calls into stored, uploadable
 * events. init must run once first: it stores the application context, queues a server config
 * fetch and then a map-file load on the agent's single-thread executor, and installs click
 * tracking. logEvent and saveClientLog filter through the server config (enabled flag, ignored
 * keys, excluded step regex), build a LogEvent with device fields and a JSON header on the
 * caller's thread, and queue the save and upload scheduling. startTransaction and endTransaction
 * share a nesting depth that decides when transaction_id is attached to events.
 */
package com.netease.mcount;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.core.ActivityTrackerRegistry;
import com.netease.mcount.core.AppConfig2;
import com.netease.mcount.core.ConfigStore;
import com.netease.mcount.core.LogUploader;
import com.netease.mcount.core.ServerConfig;
import com.netease.mcount.core.UploadScheduler;
import com.netease.mcount.drpf.DrpfConfig;
import com.netease.mcount.event.LogEvent;
import com.netease.mcount.net.ConfigException;
import com.netease.mcount.net.request.ConfigFetcher;
import com.netease.mcount.security.MapFileCipher;
import com.netease.mcount.storage.TransactionCounter;
import com.netease.mcount.util.DeviceInfo;
import com.netease.mcount.util.LogUtil2;
import com.netease.mcount.listener.ActivityLifecycleTracker;
import com.netease.mcount.listener.ClickTracker;
import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mcount.listener.ViewTracker;
import com.netease.ntunisdk.core.logs.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MCountAgent {

    /**
     * Keyed by LogUtil2.makeKey(appKey, appSecret); entries are added by getInstance and never
     * removed.
     */
    private final static Map<String, MCountAgent> instances = new ConcurrentHashMap<String, MCountAgent>();
    /**
     * Set only by markMainInst; while it is null, getMainInst falls back to scanning the instance
     * keys.
     */
    private static MCountAgent mainInstance;

    private final String appKey;
    private final String appSecret;
    /**
     * One worker thread per agent, so the config fetch, map-file load, event saves and uploads run
     * one at a time in submission order.
     */
    private final ExecutorService executor;

    private final AppConfig2 config;

    /**
     * Set once by init and never cleared, so later init calls return at once and the isInitialized
     * guards stay open.
     */
    private boolean initialized;

    /**
     * Application context when init got an Activity, otherwise the context as passed; it stays
     * null until init, which makes isDisabled return true.
     */
    private Context appContext;

    /**
     * Non-null only between the outermost startTransaction and the matching endTransaction or
     * clearCurrentTransactionId; every mcount event built meanwhile gets it as transaction_id.
     */
    private volatile String transactionId;

    /**
     * Replaced as a whole by setBasicEventInfoMap and merged into every mcount event's properties.
     */
    private volatile Map<String, Object> basicEventInfo;

    /**
     * Nesting count of open transactions; it is only changed inside synchronized methods and never
     * drops below 0.
     */
    private volatile int transactionDepth = 0;

    /**
     * Kept only while debugMode is true; the click callback clears it as soon as debug mode is
     * found off.
     */
    private ViewClickListener viewClickListener;

    /**
     * Created at most once, and only when init's context is an Application or Activity; while
     * null, the track*Clicked methods do nothing.
     */
    private ClickTracker clickTracker;

    private MCountAgent(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.executor = Executors.newSingleThreadExecutor();
        this.config = AppConfig2.getInstance(appKey, appSecret);
    }

    /**
     * Merge order is caller properties, then transaction_id, then basicEventInfo, and later puts
     * win, so a basic-info key such as page_name overrides the caller's value. Always returns a
     * new map, empty when all three sources are absent.
     */
    private HashMap<String, Object> logEventComInit(Context context, String eventKey, HashMap<String, Object> properties) {
        HashMap<String, Object> properties_in = new HashMap<String, Object>();
        if (null != properties) properties_in.putAll(properties);
        if (null != transactionId) properties_in.put("transaction_id", transactionId);

        if (null != basicEventInfo) {
            properties_in.putAll(basicEventInfo);
        }

        return properties_in;
    }

    private void setupClickTracking(final Context context) {
        // Returning early here keeps a second call from registering another set of lifecycle
        // callbacks.
        if (this.clickTracker != null) {
            return;
        }
        Application app = null;
        if (context instanceof Application) {
            app = (Application) context;
        } else if (context instanceof Activity) {
            app = ((Activity) context).getApplication();
        }

        // Other context kinds, such as a Service, get no click tracking at all.
        if (app != null) {
            clickTracker = new ClickTracker(appKey, appSecret);
            clickTracker.setViewClickListener(new ViewClickListener() {
                @Override
                public void onViewClicked(String pageName, String buttonName, Map<String, Object> properties) {
                    logDebug("onViewClicked: " + pageName + " " + buttonName + " " + properties);
                    // Clicks go through logEvent, so they face the same disabled, ignored-key and
                    // step filters; page_name in the map also becomes part of the step built by
                    // fillStepName.
                    logEvent(context, "click", new HashMap<String, Object>() {{
                        put("page_name", pageName);
                        put("button_name", buttonName);
                        if (properties != null) {
                            putAll(properties);
                        }
                    }});

                    // A listener set during debug mode is dropped on the first click after debug
                    // mode is turned off and is not restored.
                    if (!config.debugMode) {
                        viewClickListener = null;
                    }

                    if (viewClickListener != null) {
                        viewClickListener.onViewClicked(pageName, buttonName, properties);
                    }
                }
            });
            // The tracker reaches activities through these callbacks, which are registered once on
            // the Application.
            Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleTracker(appKey, appSecret, clickTracker);
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    private void logEventImpl(Context context, String sdkEventSource, JSONObject clientLogHeader, String eventKey,
                              HashMap<String, Object> properties) {
        // A null context drops the event silently, because device info and storage need it.
        if (context == null) return;

        // optString yields an empty string when the header has no step, and isStepExcluded treats
        // an empty step as excluded; an mcount event whose header has no channel gets no step from
        // fillStepName and is dropped here.
        String step = clientLogHeader.optString("step");

        if (isStepExcluded(context, step)) {
            logDebug(String.format("logEventImpl step '%s' is excluded", step));
            return;
        }

        // The event is built on the caller's thread, so its timestamp and device fields reflect
        // the moment of the call, not the moment the executor saves it.
        final LogEvent event = buildEvent(context, sdkEventSource, clientLogHeader, eventKey, properties);

        // An empty source means the event came from saveClientLog, hence the clientlog label.
        logDebug(String.format("logEventImpl %s, step = %s, eventKey = %s",
                TextUtils.isEmpty(sdkEventSource) ? "clientlog" : "mcount", step, event.getEventKey()));

        logDebug("eventKey = " + event.getEventKey() + ", segmentation = " + event.getSegmentation() + "\n" + ", step = " + step + ", clientLogHeader = " + event.getClientLogHeader());

        // Saving and scheduling are queued behind the config fetch submitted by init, so on the
        // first run they see the fetched server config when the fetch succeeded.
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                // 保存Log
                LogUploader.saveEvent(context, appKey, appSecret, event);
                // 确保Log会被上传
                ensureUploadScheduled(context);
            }
        });
    }

    private void registerLayoutListener(final View view) {
        // The listener is never removed, so hookViews runs again on every layout pass of the view,
        // picking up views added later.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTracker.getInstance().hookViews(appKey, appSecret, view);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void logDebug(String message) {
        LogUtil2.logDebug(appKey, appSecret, "MCountAgent: " + message);
    }

    public static void addMCountConfigure(Context context, String appKey, String appSecret, String configure) {
        ConfigStore.addConfigure(context, appKey, appSecret, configure);
    }

    /**
     * The mcount source builds segmentation from the properties map; any other source, including
     * the empty one from saveClientLog, reads it from the header's raw_info. The header passed in
     * is changed in place with ts, source, gv and, if absent, uni_transaction_id.
     */
    private LogEvent buildEvent(Context context, String sdkEventSource, JSONObject clientLogHeader, String eventKey,
                                final HashMap<String, Object> properties) {
        final LogEvent event;
        if ("mcount".equals(sdkEventSource)) {
            event = buildEventFromMap(properties, eventKey);
        } else {
            event = buildEventFromJson(clientLogHeader, eventKey);
        }

        event.setDeviceId(DeviceInfo.getDeviceId(context));
        event.setOsVersion(DeviceInfo.getOsVersion(context));
        event.setNetworkType(DeviceInfo.getNetworkType(context));
        event.setAppVersion(DeviceInfo.getAppVersion(context));
        try {
            clientLogHeader.put("ts", event.getTimestamp());
            clientLogHeader.put("source", sdkEventSource);
            clientLogHeader.put("gv", DeviceInfo.getGv(context));
            // A uni_transaction_id already present in the header is kept; putOpt skips the put
            // when the value is null.
            if (!clientLogHeader.has("uni_transaction_id")) {
                clientLogHeader.putOpt("uni_transaction_id", ClientLogAgent.getInst().getUniTransactionId());
            }
        } catch (JSONException e) {
            LogUtil2.logException(e);
        }
        event.setClientLogHeader(clientLogHeader);
        return event;
    }

    private LogEvent buildEventFromMap(HashMap<String, Object> properties, String eventKey) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        // logEventComInit adds transaction_id and basicEventInfo on top of the caller's
        // properties.
        final HashMap<String, Object> properties_in = logEventComInit(appContext, eventKey, properties);
        if (properties_in != null)
            eventData.putAll(properties_in);

        return new LogEvent(eventKey, eventData);
    }

    private LogEvent buildEventFromJson(JSONObject clientLogHeader, String eventKey) {
        JSONObject segmentation = null;
        // handle ClientLog raw_info JSON
        if (clientLogHeader.has("raw_info")) {
            try {
                Object rawInfo = clientLogHeader.get("raw_info");
                JSONObject rawInfoJson = null;
                if (rawInfo instanceof JSONObject) {
                    rawInfoJson = ((JSONObject) rawInfo);
                } else if (rawInfo instanceof String) {
                    // A string raw_info is parsed and written back, so the key and segmentation
                    // removals below also show up in the stored header.
                    rawInfoJson = new JSONObject((String)rawInfo);
                    // update raw_info with the replaced JSONObject
                    clientLogHeader.put("raw_info", rawInfoJson);
                } else {
                    LogUtil2.logWarn("rawInfo is not a JSONObject or String, illegal argument.");
                }
                if (rawInfoJson != null && rawInfoJson.has("key")) {
                    // eventKey is replaced before segmentation is read; if segmentation is missing
                    // or not an object, the exception is caught and the event keeps the new key
                    // with null segmentation, and both entries stay in raw_info.
                    eventKey = rawInfoJson.getString("key");
                    segmentation = rawInfoJson.getJSONObject("segmentation");

                    rawInfoJson.remove("key");
                    rawInfoJson.remove("segmentation");
                }

            } catch (JSONException e) {
                LogUtil2.logException(e);
            }
        }
        return new LogEvent(eventKey, segmentation);
    }

    /**
     * Builds the step as channel-eventKey, plus -page_name when the properties contain page_name,
     * replacing any step already in the header. Example: channel app, eventKey page, page_name
     * Home gives app-page-Home. Without a channel the header is left alone.
     */
    private static void fillStepName(String eventKey, HashMap<String, Object> properties, JSONObject logJson) {
        if (!logJson.has("channel")) return;

        try {
            String step = String.format("%s-%s", logJson.getString("channel"), eventKey);

            // channel-eventKey，有 page_name 时再加上 page_name
            if (null != properties && properties.containsKey("page_name")) {
                step = String.format("%s-%s", step, properties.get("page_name"));
            }

            logJson.put("step", step);
        } catch (JSONException e) {
            LogUtil2.logException(e);
        }
    }

    private boolean isInitialized() {
        boolean initOk = this.initialized;
        if (!initOk) {
            logDebug("MCount has not been initialized!");
        }
        return initOk;
    }

    /**
     * An unknown level name in the server config leaves confLevel at DISABLED, ordinal 0, which
     * rejects every level. Example: configured WARNING (ordinal 3) accepts FATAL, ERROR and
     * WARNING but rejects INFO (4).
     */
    private boolean isLevelEnabled(Context context, LogLevel logLevel) {
        LogLevel confLevel = LogLevel.DISABLED;
        try {
            confLevel = LogLevel.valueOf(config.getServerConfig(context).logLevel);
        } catch (IllegalArgumentException e) {
            LogUtil2.logException(e);
        }

        // return true for level accepted
        return confLevel.ordinal() >= logLevel.ordinal();
    }

    private boolean isEventIgnored(Context context, String eventKey) {
        // An empty or null key is always treated as ignored.
        if (TextUtils.isEmpty(eventKey)) return true;

        List<String> keys = config.getServerConfig(context).ignoredEventKeys;
        return keys != null && keys.contains(eventKey);
    }

    private void fetchConfig(final Context context) {
        // The offset is reset to 0 before the request, so events use the device clock until the
        // server reply arrives.
        setTimeOffsetSec(0);
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigFetcher fetcher = new ConfigFetcher(context, appKey, appSecret);
                    ServerConfig config = fetcher.fetch();

                    // Offset is server seconds minus device seconds; example: server 1000 s while
                    // the device reads 990 s gives +10.
                    setTimeOffsetSec(config.serverTimeSec - System.currentTimeMillis() / 1000);

                    MCountAgent.this.config.setServerConfig(context, config);
                }
                catch (ConfigException e) {
                    logDebug("failed to get config.\n" + e.getMessage());
                }

                LogUploader.onConfigLoaded(context, appKey, appSecret);
                ensureUploadScheduled(context);
                DRPFAgent.getInst().startUploadAlarmTask();
            }
        });
    }

    private boolean isStepExcluded(Context context, String step) {
        // An empty step is excluded; an empty pattern excludes nothing.
        if (TextUtils.isEmpty(step)) return true;
        String pattern = config.getServerConfig(context).excludedStepPattern;
        if (TextUtils.isEmpty(pattern)) return false;
        // Pattern.matches needs the whole step to match, so app-.* excludes app-page but app alone
        // does not.
        return Pattern.matches(pattern, step);
    }

    /**
     * Reads the persisted counter, increments it and stores it back, so ids keep counting across
     * restarts. Example: prefix T and stored 41 give T42, and 42 is saved.
     */
    private String generateTransactionId(Context context) {
        TransactionCounter counter = new TransactionCounter(context, appKey, appSecret);
        int counterValue = counter.getCount();
        String id = config.getServerConfig(context).transactionIdPrefix + ++counterValue;
        counter.setCount(counterValue);
        return id;
    }

    /**
     * Not initialized counts as disabled. Before the config is ready, events are let through; once
     * it is ready, the server's enabled flag decides and a disabled flag also cancels the
     * scheduler.
     */
    private boolean isDisabledInternal(Context context) {
        if (!isInitialized()) return true;
        if (isConfigReady(context)) {
            return resetIfDisabled(context);
        }
        return false;
    }

    private void ensureUploadScheduled(Context context) {
        if (resetIfDisabled(context)) return;
        // Scheduling only when nothing is scheduled keeps repeated events from stacking upload
        // jobs.
        if (!LogUploader.isUploadScheduled(context, appKey, appSecret)) {
            //重新触发日志上传
            UploadScheduler.getInstance(appKey, appSecret).schedule(context);
        }
    }

    private boolean isConfigReady(Context context) {
        return this.config.isReady(context);
    }

    /**
     * Cancelling here means any check that finds the agent disabled also stops pending uploads,
     * each time it is called.
     */
    private boolean resetIfDisabled(Context context) {
        boolean disabled = !config.getServerConfig(context).enabled;
        if (disabled) {
            UploadScheduler.getInstance(appKey, appSecret).cancel(context);
        }

        return disabled;
    }

    public static MCountAgent getInstance(String appKey, String appSecret) {
        String key = LogUtil2.makeKey(appKey, appSecret);
        // The second check inside the lock keeps two threads from creating separate agents for the
        // same key; the unlocked first check skips the lock once the agent exists.
        if(!instances.containsKey(key)) {
            synchronized(instances) {
                if (!instances.containsKey(key)) {
                    MCountAgent inst = new MCountAgent(appKey, appSecret);
                    instances.put(key, inst);
                }
            }
        }
        return instances.get(key);
    }

    public static MCountAgent getMainInst() {
        if (null != mainInstance) {
            return mainInstance;
        }
        else {
            // 未调用 markMainInst 时，按 key 后缀查找
            for (String key: instances.keySet()) {
                if (!TextUtils.isEmpty(key) && (key.endsWith("mpay") || key.endsWith("oversea"))) {
                    return instances.get(key);
                }
            }
        }
        return null;
    }

    /**
     * 清除当前的事务ID和深度
     */
    synchronized public void clearCurrentTransactionId() {
        if (!isInitialized()) return;
        transactionId = null;
        transactionDepth = 0;
    }

    /**
     * Only the outermost end clears the id; extra calls just keep the depth at 0.
     */
    synchronized public void endTransaction() {
        if (!isInitialized()) return;
        this.transactionDepth--;
        if (this.transactionDepth <= 0) {
            transactionId = null;
            this.transactionDepth = 0;
        }
    }

    public String getCurrentTransactionId() {
        return this.transactionId;
    }

    public DrpfConfig getDRPFConfig(Context context) {
        // Returns null for a null context instead of reading the server config.
        if (context == null) return null;
        DrpfConfig drpConfig = config.getServerConfig(context).drpfConfig;

        return drpConfig;
    }

    public boolean getDebugMode() {
        return this.config.debugMode;
    }

    @Deprecated
    public void hookDialogViewsClicked(Dialog dialog, String pageName) {
        if (dialog != null && dialog.getWindow() != null) {
            registerLayoutListener(dialog.getWindow().getDecorView());
        }
    }

    public void hookPopupWindowViewsClicked(PopupWindow popupWindow) {
        if (popupWindow != null) {
            registerLayoutListener(popupWindow.getContentView());
        }
    }

    /**
     *
     * @param context       设备的context
     * @param crcType       仅 1 生效，其它值按 0 处理
     * @param mapFileEncryptKey   交给配置加载的 map 文件参数
     */
    synchronized public void init(Context context, int crcType, final String mapFileEncryptKey) {
        // The flag is set before any setup step, so a second call returns here even if a step of
        // the first call threw.
        if (this.initialized == true) {
            return;
        }

        this.initialized = true;

        // An Activity is swapped for its application context, so the long-lived agent does not
        // hold the Activity.
        this.appContext = context instanceof Activity ? context.getApplicationContext() : context;
        this.transactionId = null;

        Logger.init(context);

        // Only 1 is kept; any other value, such as 2 or -1, is stored as 0.
        config.crcType = (1 == crcType ? crcType : 0);

        MapFileCipher.setup(context, config.getCipherOptions());

        // The fetch is submitted before the map-file task, so on the single executor the config
        // arrives first.
        fetchConfig(context);

        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                ConfigStore.loadMapFile(context, appKey, appSecret, mapFileEncryptKey);
            }
        });

        // Uses the original context, because click tracking needs an Application or an Activity to
        // find the Application.
        this.setupClickTracking(context);
    }

    synchronized public void init(Context context, MCountConfig config) {
        // These setters write the shared config even when the agent is already initialized, since
        // the init guard is only checked afterwards.
        setSubAppKey(config.getSubAppKey());
        setAppUniqueId(config.getAppUniqueId());
        setAppChannel(config.getAppChannel());
        setLoginChannel(config.getLoginChannel());
        init(context, 0, config.getMapFileName());
    }

    public boolean isDisabled() {
        if (this.appContext == null) return true;
        return isDisabledInternal(this.appContext);
    }

    public void logError(Context context, final String desc) {
        // Each log* helper checks its level first and then sends desc under the desc key through
        // logEvent.
        if (!isLevelEnabled(context, LogLevel.ERROR)) return;

        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("desc", desc);
        logEvent(context, "app_log_error", properties);
    }

    public void logEvent(Context context, String eventKey) {
        logEvent(context, eventKey, null);
    }

    /**
     * Checks run in order: disabled, ignored key, then header and step; an event passing them all
     * is queued for saving.
     */
    public void logEvent(Context context, String eventKey, HashMap<String, Object> properties) {
        if (isDisabledInternal(context)) return;

        if (isEventIgnored(context, eventKey)) return;

        JSONObject clientLogHeader = ClientLogAgent.getInst().createHeader();

        fillStepName(eventKey, properties, clientLogHeader);

        String mcountSdkSource = "mcount";
        logEventImpl(context, mcountSdkSource, clientLogHeader, eventKey, properties);
    }

    public void logFatal(Context context, final String desc) {
        if (!isLevelEnabled(context, LogLevel.FATAL)) return;

        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("desc", desc);
        logEvent(context, "app_log_fatal", properties);
    }

    public void logInfo(Context context, final String desc) {
        if (!isLevelEnabled(context, LogLevel.INFO)) return;

        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("desc", desc);
        logEvent(context, "app_log_info", properties);
    }

    /**
     * No level check here; page_name also becomes the last part of the step.
     */
    public void logPageSwitch(Context context, String pageName) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("page_name", pageName);
        logEvent(context, "page", properties);
    }

    public void logWarning(Context context, final String desc) {
        if (!isLevelEnabled(context, LogLevel.WARNING)) return;

        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("desc", desc);
        logEvent(context, "app_log_warning", properties);
    }

    public void markMainInst() {
        logDebug("markMainInst is called! ");
        // The last agent to call this wins.
        mainInstance = this;
    }

    public void onStart(Context context) {

    }

    public void onStop(Context context) {

    }

    /**
     * 注册Activity事件监听
     */
    public void registerActivityTracker(Activity activity, ITrackerHelper trackerHelper) {
        ActivityTrackerRegistry.getInstance().register(activity, trackerHelper);
    }

    /**
     * @param extraJson
     * @param isClientLog
     */
    public void saveClientLog(Context context, String extraJson, boolean isClientLog) {
        // Events from this path skip the ignored-key check that logEvent applies.
        if (isDisabledInternal(context)) return;

        JSONObject clientLogHeader = null;
        if (isClientLog) {
            clientLogHeader = ClientLogAgent.getInst().createHeaderWithExtra(extraJson);
        } else {
            try {
                // Without isClientLog, extraJson is taken as the complete header; invalid JSON
                // drops the event.
                clientLogHeader = new JSONObject(extraJson);
            } catch (JSONException e) {
                logDebug("saveClientLog ignore: " + e.getMessage());
                return;
            }
        }
        if (!clientLogHeader.has("step")) {
            logDebug(String.format("UniSDK Event has no 'step' param!!!\n" +
                    "extraJson: %s", extraJson));
            return;
        }

        // The empty source sends buildEvent down the raw_info path, so key and segmentation come
        // from the header.
        final String UNISDK_SOURCE = "";
        final String CLIENTLOG_EVENT_KEY = "unisdk_event";
        final HashMap<String, Object> CLIENTLOG_PROPERTIES = null;
        //UniSDK Event
        logEventImpl(context, UNISDK_SOURCE, clientLogHeader, CLIENTLOG_EVENT_KEY, CLIENTLOG_PROPERTIES);
    }

    public void setAppChannel(String appChannel) {
        this.config.appChannel = appChannel;
    }

    public void setAppUniqueId(String appUniqueId) {
        this.config.appUniqueId = appUniqueId;
    }

    /**
     * Stores a shallow copy, so later changes to the caller's map do not reach events; null clears
     * it. Ignored before init.
     */
    synchronized public void setBasicEventInfoMap(Map<String, Object> eventInfoMap) {
        if (!isInitialized()) return;
        if (null == eventInfoMap) {
            this.basicEventInfo = null;
        } else {
            this.basicEventInfo = new HashMap(eventInfoMap);
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.config.debugMode = debugMode;
    }

    public void setLoginChannel(String loginChannel) {
        this.config.loginChannel = loginChannel;
    }

    public void setMapFileEncryptInDebug(boolean isMapEncryptInDebug) {
        this.config.mapFileEncryptInDebug = isMapEncryptInDebug;
    }

    public void setSubAppKey(String subAppKey) {
        this.config.subAppKey = subAppKey;
    }

    synchronized public void setTimeOffsetSec(long timeOffsetSec) {
        // Stores a pair: the monotonic clock reading and the corrected wall time at that moment.
        // Example: an offset of 10 sets correctedTimeMillis to now plus 10000.
        AppConfig2.syncElapsedRealtime = SystemClock.elapsedRealtime();
        AppConfig2.correctedTimeMillis = System.currentTimeMillis() + timeOffsetSec * 1000;
        logDebug("setTimeOffsetSec: timeOffsetSec=" + timeOffsetSec + ", 当前校正后时间="+ LogUtil2.getCorrectedTime());
    }

    /**
     * 设置MCount 点击事件监听
     * @param listener
     */
    public void setViewClickListener(ViewClickListener listener) {
        // A listener passed while debug mode is off is ignored, not saved for later.
        if (this.config.debugMode) {
            this.viewClickListener = listener;
        }
    }

    /**
     * 开始事务，嵌套调用只增加深度
     * @param context
     */
    synchronized public void startTransaction(Context context) {
        if (!isInitialized()) return;
        if (resetIfDisabled(context)) return;
        // Nested calls keep the first id and only raise the depth. Example: start, start, end
        // keeps the id; the second end clears it.
        if (this.transactionDepth > 0) {
            //the transactionId has generate already
            logDebug("current event has been in a transaction");
        }
        else {
            this.transactionId = this.generateTransactionId(context);
        }
        this.transactionDepth++;
    }

    /**
     * 注册AdapterView 元素点击监听
     * @param adapterView 适配器数据集控件
     * @param indexPath   需小心处理缓存复用问题
     */
    public void trackAdapterViewClicked(AdapterView adapterView, List<String> indexPath) {
        if (!isInitialized()) return;
        if (clickTracker != null) {
            clickTracker.trackAdapterView(adapterView, indexPath);
        }
    }

    /**
     * 注册RecyclerView 元素点击监听
     * @param rv 通用化数据集控件
     * @param indexPath   需小心处理缓存复用问题
     */
    public void trackRecyclerViewClicked(RecyclerView rv, List<String> indexPath) {
        if (!isInitialized()) return;
        if (clickTracker != null) {
            clickTracker.trackRecyclerView(rv, indexPath);
        }
    }

    /**
     * 注册布局元素点击监听
     * @param view  布局元素
     * @param indexPath   需小心处理缓存复用问题
     */
    public void trackViewClicked(View view, String indexPath) {
        if (!isInitialized()) return;
        if (clickTracker != null) {
            clickTracker.trackView(view, indexPath);
        }
    }

    /**
     * 取消Activity事件监听
     */
    public void unregisterActivityTracker(Activity activity) {
        ActivityTrackerRegistry.getInstance().unregister(activity);
    }

    public void uploadLog(final Context context) {
        if(!isInitialized()) return;
        if (resetIfDisabled(context)) return;
        // Queued on the executor, so saves submitted earlier are stored before this upload runs.
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                LogUploader.upload(context, appKey, appSecret);
            }
        });
    }

}
