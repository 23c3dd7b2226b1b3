/*
 * Runs one role's anti-addiction life: an entry check, then enter, periodic timing reports and
 * quit. Each step is a GameEvent sent on the single worker thread, and its reply comes back to the
 * main thread, where onResponse dispatches it by event type. The shared state (enteredRole,
 * checkingRole, needAAS and the left-time snapshot) is changed there and by main-handler timers,
 * so it needs no lock. init must come before any role event, because requests read the config,
 * channels and callback it sets. roleEnter starts the timing loop, and roleQuit or a time-out ends
 * it.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.ntunisdk.aas.request.AasResponse;
import com.netease.ntunisdk.aas.request.CheckEnterRequest;
import com.netease.ntunisdk.aas.request.ClientEnterRequest;
import com.netease.ntunisdk.aas.request.ClientQuitRequest;
import com.netease.ntunisdk.aas.request.ClientTimingRequest;
import com.netease.ntunisdk.aas.request.GameEventRequest;
import com.netease.ntunisdk.aas.wigdet.Alerter;
import com.netease.ntunisdk.aas.wigdet.CountdownDialog;
import com.netease.ntunisdk.aas.wigdet.ErrorLogger;
import com.netease.ntunisdk.aas.wigdet.FloatCountdownWindow;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;
import com.netease.ntunisdk.aas.wigdet.RuleDialogBuilder;
import com.netease.ntunisdk.core.network.UrlRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The anti-addiction engine: checks a role before it enters (realname), reports enter, timing and quit to
 * the anti-addiction server, keeps the role's play time left, and tells the host (AASCallback) and the
 * player (dialogs) when time runs out. Server calls run on one worker thread; callbacks and dialogs run on
 * the main thread.
 */
public final class AntiAddiction {
    /** Seconds between timing reports when the server names none. */
    private static final int DEFAULT_TIMING_SECONDS = 300;

    /**
     * Volatile, so the double-checked lazy creation in getInstance never hands out a half-built
     * instance.
     */
    private static volatile AntiAddiction instance;
    /**
     * Fallback source of default texts in defaultText when no activity is set.
     */
    private static Application application;

    /**
     * Runs server replies, timing reports and countdown ticks, all on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so requests go out one at a time in the order they were sent.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AASConfig config = new AASConfig();

    private Activity activity;
    private String apiKey;
    private String loginChannel;
    private String appChannel;
    private String udid;
    private String sdkVersion;
    private String clientLoginSn;
    private String skinPath;
    private int aasStatus;
    /**
     * When false, timeOut only calls onTimeOut, and the host decides what the player sees.
     */
    private boolean autoTimeoutAlert = true;
    private boolean hasRealnameDialog;
    private boolean notifyRealnameToAas;
    private boolean hasRefillRealnameDialog;

    private AASCallback callback;
    private RealNameDialog realNameDialog;
    private JFGasSignHandler jfGasSignHandler;
    private OnAASHandleExtraDataListener extraDataListener;

    /** The role in the game, null when none has entered. */
    private GameEvent enteredRole;
    /**
     * True when the last reply set a limit above zero or carried a non-zero code.
     */
    private boolean needAAS;
    /**
     * A snapshot taken at leftTimeAt (elapsedRealtime). currentLeftTime counts down from it, so
     * nothing updates this value between replies.
     */
    private long leftTimeSeconds;
    private long leftTimeAt;
    /**
     * The last non-empty server msg, shown in the no-time-left dialog in place of the default
     * text.
     */
    private String tipMessage;
    /**
     * At most one report is pending, because scheduleTiming cancels the old one before posting.
     */
    private Runnable timingTask;
    /** Play seconds of timing reports that did not reach the server, added to the next report. */
    private long unreportedOnlineTime;
    /**
     * Null whenever the float is not on screen. countdownTick stops when it is null.
     */
    private FloatCountdownWindow floatWindow;

    /** The role whose entry check waits for the realname result. */
    private GameEvent checkingRole;
    /**
     * Kept from the first refused check so showCurrentRealnameGuideDialog can show the same guide
     * again.
     */
    private String checkMessage;
    private int checkRmStatus;

    private AntiAddiction() {
    }

    public static AntiAddiction getInstance() {
        if (null == instance) {
            synchronized (AntiAddiction.class) {
                if (null == instance) {
                    instance = new AntiAddiction();
                }
            }
        }
        return instance;
    }

    public static void onApplicationCreate(Application app) {
        application = app;
    }

    /**
     * Synchronized against a concurrent init. The skin loads here only if setSkinPath ran first;
     * otherwise updatePlugin has to be called later.
     */
    public synchronized void init(Activity activity, String gameId, String apiKey, String loginChannel, String appChannel,
                                  String udid, String mainHost, String sdkVersion, AASCallback callback) {
        this.activity = activity;
        this.apiKey = apiKey;
        this.loginChannel = loginChannel;
        this.appChannel = appChannel;
        this.udid = udid;
        this.sdkVersion = sdkVersion;
        this.callback = callback;
        config.gameId = gameId;
        // an empty host keeps the one set before (updateMainHost)
        if (!TextUtils.isEmpty(mainHost)) {
            config.mainHost = mainHost;
        }
        if (!TextUtils.isEmpty(skinPath)) {
            updatePlugin(activity);
        }
    }

    public void setSkinPath(String skinPath) {
        this.skinPath = skinPath;
    }

    /**
     * Also makes this the activity for later dialogs and the float. A gone activity is ignored,
     * and the old one is kept.
     */
    public void updatePlugin(Activity activity) {
        if (AasHelper.isActivityGone(activity)) {
            return;
        }
        this.activity = activity;
        AasPluginManager.getInstance().loadSkin(activity, skinPath);
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    /**
     * Affects only events built afterwards, because newEvent copies loginChannel when it builds
     * the event.
     */
    public void updateAASConfig(String loginChannel, String appChannel, String sdkVersion) {
        this.loginChannel = loginChannel;
        this.appChannel = appChannel;
        this.sdkVersion = sdkVersion;
    }

    public void updateMainHost(String mainHost) {
        config.mainHost = mainHost;
    }

    /**
     * newEvent uses this when a role event comes with an empty login sn.
     */
    public void updateAasClientLoginSn(String loginSn) {
        this.clientLoginSn = loginSn;
    }

    public void setAutoTimeoutAlert(boolean enabled) {
        this.autoTimeoutAlert = enabled;
    }

    public void setAASStatus(int status) {
        this.aasStatus = status;
    }

    public void setRealNameDialogStatus(boolean hasRealnameDialog, boolean notifyRealnameToAas, boolean hasRefillRealnameDialog) {
        this.hasRealnameDialog = hasRealnameDialog;
        this.notifyRealnameToAas = notifyRealnameToAas;
        this.hasRefillRealnameDialog = hasRefillRealnameDialog;
    }

    public void setRealNameDialog(RealNameDialog realNameDialog) {
        this.realNameDialog = realNameDialog;
    }

    public void setJFGasSignHandler(JFGasSignHandler handler) {
        this.jfGasSignHandler = handler;
    }

    public JFGasSignHandler getJFGasSignHandler() {
        return jfGasSignHandler;
    }

    public void setOnAASHandleExtraDataListener(OnAASHandleExtraDataListener listener) {
        this.extraDataListener = listener;
    }

    public String getApiKey() {
        return apiKey == null ? "" : apiKey;
    }

    public AASConfig getConfig() {
        return config;
    }

    public Activity getGameActivity() {
        return activity;
    }

    /**
     * The position is always stored. A hidden float picks it up through applyGravity the next time
     * showCountdown builds it, and a visible one is laid out again at once.
     */
    public void updateAasCountdownPosition(int xGravity, int yGravity, int xOffset, int yOffset) {
        config.setFloatPosition(xGravity, yGravity, xOffset, yOffset);
        FloatCountdownWindow window = floatWindow;
        if (window != null && window.visible) {
            window.applyGravity();
            try {
                window.windowManager.updateViewLayout(window.floatView, window.layoutParams);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
    }

    // ---- role events ----

    public void roleEnter(String loginSn, int aid, String sdkUid, String roleId, int hostId, String platform, String username) {
        // Timing is cancelled first so that a report for the previous role cannot fire after this
        // enter. Carried-over seconds are cleared so they are not billed to the new role.
        final GameEvent event = newEvent(EventType.ENTER, loginSn, aid, sdkUid, roleId, hostId, platform);
        cancelTiming();
        enteredRole = event;
        unreportedOnlineTime = 0;
        send(new ClientEnterRequest(config.getMainApiPrefix(), config.gameId, event), event);
    }

    /**
     * The state is cleared before the quit is sent. Late enter or timing replies then find
     * enteredRole null and are dropped. The quit's own reply is ignored by onResponse.
     */
    public void roleQuit(int quitReason) {
        GameEvent role = enteredRole;
        cancelTiming();
        hideCountdown();
        enteredRole = null;
        needAAS = false;
        if (role == null) {
            return;
        }
        // The quit event is built from the entered role's event, so it carries the same ids as the
        // enter.
        GameEvent event = role.copy(EventType.QUIT);
        event.quitReason = quitReason;
        send(new ClientQuitRequest(config.getMainApiPrefix(), config.gameId, event), event);
    }

    /** The play time left as JSON ("need_aas", "left_time" in seconds), or null when no role is in the game. */
    public String queryAASLeftTime() {
        if (enteredRole == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("need_aas", needAAS ? 1 : 0);
            // -1 when the role is not limited, the same as onAASLeftTime.
            json.put("left_time", needAAS ? currentLeftTime() : -1);
            return json.toString();
        } catch (JSONException e) {
            ErrorLogger.logError(e);
            return null;
        }
    }

    /**
     * Only the entered role's id changes; an empty roleId leaves it as it is.
     */
    public void syncGameRoleStatusOnBind(String cookie, boolean isEmpty, int channelId, String channelLabel, String roleId) {
        if (enteredRole != null && !TextUtils.isEmpty(roleId)) {
            enteredRole.roleId = roleId;
        }
    }

    // ---- realname check ----

    public void checkRealnameWithSn(String loginSn, int aid, String sdkUid, String roleId, int hostId, String platform, String username) {
        // Stored so later events whose login sn is empty reuse this one.
        updateAasClientLoginSn(loginSn);
        GameEvent event = newEvent(EventType.CHECK_ENTER, loginSn, aid, sdkUid, roleId, hostId, platform);
        // Marks the check as pending. onCheckResponse drops any reply while no check is pending.
        checkingRole = event;
        send(new CheckEnterRequest(config.getMainApiPrefix(), config.gameId, event), event);
    }

    /** After the player filled in the realname: asks the server again whether it is set now. */
    public void checkRealnameStatus(String sdkUid, String platform, String username) {
        GameEvent pending = checkingRole;
        if (pending == null) {
            return;
        }
        GameEvent event = pending.copy(EventType.CHECK_ENTER);
        // Makes onCheckResponse judge the reply by rmStatus alone, not by its code.
        event.fromHistory = true;
        send(new CheckEnterRequest(config.getMainApiPrefix(), config.gameId, event), event);
    }

    public void updateRealnameStatus(String sdkUid, String platform, String username, boolean notifyPolicy,
                                     boolean isChecking, boolean fromGame, boolean hasRealNameSet, int age) {
        if (!hasRealNameSet) {
            return;
        }
        // A pending entry check comes before an entered role, so a realname set during the check
        // never re-enters the role.
        if (checkingRole != null) {
            checkRealnameStatus(sdkUid, platform, username);
        } else if (enteredRole != null && notifyPolicy) {
            // the limits of a realnamed player differ: enter again to get them
            GameEvent role = enteredRole;
            // Re-entering with the same ids cancels the running timing and resets the carried
            // seconds, and the reply brings the new limit.
            roleEnter(role.loginSN, role.aid, role.sdkUid, role.roleId, role.hostId, role.platform, username);
        }
    }

    /** Shows the realname guide again for the pending check: the host's dialog, else the server's message. */
    public void showCurrentRealnameGuideDialog() {
        if (checkingRole == null) {
            return;
        }
        refuseEntry(checkMessage, checkRmStatus);
    }

    // ---- dialogs ----

    public boolean showAASDialog(final String title, final String tips, final NtSdkTagParser.OnSpanClickListener listener,
                                 final String positive, final DialogInterface.OnClickListener positiveListener,
                                 final String negative, final DialogInterface.OnClickListener negativeListener) {
        // Returns true once the dialog is handed to the main thread, not once it is actually
        // shown.
        if (AasHelper.isActivityGone(activity)) {
            return false;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Alerter.showDialog(activity, title, tips, listener, positive, positiveListener, negative, negativeListener)
                        .setDialogTrackInfo("aas_dialog", "confirm", "cancel");
            }
        });
        return true;
    }

    /** Tells the player the play time is used up; confirming logs the player out. */
    public void showNoTimeLeftDialog() {
        // The message is chosen first so the dialog never builds text with a null activity. With
        // no usable activity the player is logged out at once, without a dialog.
        final String message = TextUtils.isEmpty(tipMessage) ? defaultText(R.string.noah_game__aas_no_time_left) : tipMessage;
        if (AasHelper.isActivityGone(activity)) {
            logout();
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Alerter.showSimpleDialog(activity, null, message, defaultText(R.string.noah_game__aas_i_know),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        }).setDialogTrackInfo("aas_timeout", "confirm", null);
            }
        });
    }

    /** Opens a link of a message: through the host when it handles links, else in a browser. */
    public void openOutLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Code 2 with a single "url" entry hands the link to the host; the third argument is null.
        if (extraDataListener != null) {
            Map<String, String> params = new HashMap<>();
            params.put("url", url);
            extraDataListener.onHandleExtraDataAsync(2, params, null);
        } else {
            AasHelper.openUrl(activity, url);
        }
    }

    // ---- internals ----

    private GameEvent newEvent(EventType type, String loginSn, int aid, String sdkUid, String roleId, int hostId, String platform) {
        GameEvent event = new GameEvent();
        event.type = type;
        // An empty sn falls back to the one from updateAasClientLoginSn or checkRealnameWithSn.
        event.loginSN = TextUtils.isEmpty(loginSn) ? clientLoginSn : loginSn;
        event.aid = aid;
        event.sdkUid = sdkUid;
        event.roleId = roleId;
        event.hostId = hostId;
        event.platform = platform;
        event.udid = udid;
        event.loginChannel = loginChannel;
        return event;
    }

    /**
     * Any exception from fetch becomes a null response, which each handler treats as an
     * unreachable server. Either way the handler runs on the main thread.
     */
    private void send(final GameEventRequest request, final GameEvent event) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                AasResponse response = null;
                try {
                    response = UrlRequest.fetch(request);
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
                final AasResponse result = response;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(event, result);
                    }
                });
            }
        });
    }

    private void onResponse(GameEvent event, AasResponse response) {
        switch (event.type) {
            case CHECK_ENTER:
                onCheckResponse(event, response);
                break;
            case ENTER:
            case TIMING:
                onTimeResponse(event, response);
                break;
            // QUIT replies and any other event types are ignored.
            default:
                break;
        }
    }

    private void onCheckResponse(GameEvent event, AasResponse response) {
        // Drops a reply for a check that is no longer pending, for example one already refused
        // through RuleDialogBuilder.
        if (checkingRole == null || callback == null) {
            return;
        }
        if (response == null) {
            // the server can't be reached: the check does not keep the player out
            checkingRole = null;
            callback.onError(-1, "check_enter failed");
            callback.onCheckResult(true, false, null);
            return;
        }
        // Built once and shared by every branch below, so each result carries the same
        // realname_status.
        HashMap<String, String> params = AasHelper.realnameParams(AasHelper.codeToString(response.rmStatus));
        if (event.fromHistory) {
            // A non-zero rmStatus means the realname is set now. canEnter false with recheck true
            // tells the host to run checkRealnameWithSn again.
            if (0 != response.rmStatus) {
                // realname is set now: the host checks again
                checkingRole = null;
                callback.onCheckResult(false, true, params);
            } else {
                refuseEntry(response.msg, response.rmStatus);
            }
            return;
        }
        // Code 0 lets the role in, whatever its rmStatus.
        if (0 == response.code) {
            checkingRole = null;
            callback.onCheckResult(true, false, params);
            return;
        }
        // Saved only for first-time checks; a refused recheck keeps the message of the first one.
        checkMessage = response.msg;
        checkRmStatus = response.rmStatus;
        refuseEntry(response.msg, response.rmStatus);
    }

    /** Entry refused: a missing realname goes to the host's realname dialog, anything else to the player. */
    private void refuseEntry(String message, int rmStatus) {
        // When the host dialog opens for a missing realname (rmStatus 0), checkingRole stays set
        // and no result is sent yet, so checkRealnameStatus can ask again after the player fills
        // it in. If showRealName returns false, the rule dialog is used instead.
        if (0 == rmStatus && hasRealnameDialog && realNameDialog != null
                && realNameDialog.showRealName(true, false, message)) {
            return;
        }
        final HashMap<String, String> params = AasHelper.realnameParams(AasHelper.codeToString(rmStatus));
        // Ends the pending check, so checkRealnameStatus and showCurrentRealnameGuideDialog do
        // nothing afterwards.
        checkingRole = null;
        RuleDialogBuilder.create(activity, message, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            protected void onRealnameClicked() {
                if (realNameDialog != null) {
                    realNameDialog.showRealName(false, false, null);
                }
            }
        }, null).setTrackingNames("aas_check_enter", "confirm");
        // A refusal is final for this check: canEnter and recheck are both false.
        callback.onCheckResult(false, false, params);
    }

    private void onTimeResponse(GameEvent event, AasResponse response) {
        if (enteredRole == null || callback == null) {
            return;
        }
        if (response == null) {
            // keep counting locally and try again at the next report
            if (needAAS) {
                // The timing event's onlineTime already includes earlier unreported seconds, so
                // the total keeps growing. A failed 300 s report leaves 300, and the next report
                // after another 300 s sends 600. This happens only when the role is already known
                // to be limited.
                if (EventType.TIMING == event.type) {
                    unreportedOnlineTime = event.onlineTime;
                }
                scheduleTiming(event, DEFAULT_TIMING_SECONDS);
            }
            return;
        }
        // The server has the time now, so nothing is carried into the next report.
        unreportedOnlineTime = 0;
        if (!TextUtils.isEmpty(response.roleEnterSn)) {
            enteredRole.roleEnterSN = response.roleEnterSn;
        }
        if (!TextUtils.isEmpty(response.msg)) {
            tipMessage = response.msg;
        }
        // Any non-zero code counts as limited with 0 seconds left. For example, code 1 with limit
        // 0 gives needAAS true and left 0, which leads straight to timeOut.
        needAAS = response.onlineTimeLimit > 0 || 0 != response.code;
        leftTimeSeconds = 0 != response.code ? 0 : response.onlineTimeLeft;
        leftTimeAt = SystemClock.elapsedRealtime();
        // -1 stands for "no limit", the same value queryAASLeftTime reports.
        callback.onAASLeftTime(needAAS, needAAS ? leftTimeSeconds : -1);
        if (!needAAS) {
            return;
        }
        // A role that is limited and has no time left times out on the spot, and no further report
        // is scheduled.
        if (leftTimeSeconds <= 0) {
            timeOut();
            return;
        }
        // The tip dialog appears only on enter, not on each timing report, and only when there is
        // a live activity.
        if (EventType.ENTER == event.type && !TextUtils.isEmpty(response.msgTip) && !AasHelper.isActivityGone(activity)) {
            new CountdownDialog(activity, response.msgTip, leftTimeSeconds, null, false, null, null, null).show();
        }
        showCountdown();
        // The next report waits the server's nextTimingTime or 300 s, but never longer than the
        // time left, so the report at zero brings the time-out reply. For example, next 300 with
        // 120 s left fires in 120 s.
        int next = response.nextTimingTime > 0 ? response.nextTimingTime : DEFAULT_TIMING_SECONDS;
        scheduleTiming(event, (int) Math.min(next, leftTimeSeconds));
    }

    /**
     * Timing and the float stop before the host is told, so no report or tick runs after the
     * time-out. Confirming the dialog then quits the role and calls onLogout.
     */
    private void timeOut() {
        cancelTiming();
        hideCountdown();
        callback.onTimeOut();
        if (autoTimeoutAlert) {
            showNoTimeLeftDialog();
        }
    }

    /**
     * Quits with reason 1 before onLogout, so the host sees the role already gone.
     */
    private void logout() {
        roleQuit(1);
        if (callback != null) {
            callback.onLogout();
        }
    }

    /**
     * Runs on the main handler. The report's onlineTime is the whole seconds since scheduling plus
     * the carried seconds. For example, it fires after 300 s with 0 carried and sends 300.
     */
    private void scheduleTiming(final GameEvent last, final int seconds) {
        cancelTiming();
        final long startedAt = SystemClock.elapsedRealtime();
        timingTask = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a later cancelTiming does not remove a task that has already
                // run. A role that quit in the meantime sends nothing.
                timingTask = null;
                if (enteredRole == null) {
                    return;
                }
                GameEvent event = enteredRole.copy(EventType.TIMING);
                // Integer division drops part-seconds, so 299.9 s counts as 299.
                event.onlineTime = (SystemClock.elapsedRealtime() - startedAt) / 1000 + unreportedOnlineTime;
                send(new ClientTimingRequest(config.getMainApiPrefix(), config.gameId, event), event);
            }
        };
        // Multiplied as a long so large second counts do not overflow an int.
        mainHandler.postDelayed(timingTask, seconds * 1000L);
    }

    private void cancelTiming() {
        if (timingTask != null) {
            mainHandler.removeCallbacks(timingTask);
            timingTask = null;
        }
    }

    /** The floating play-time-left view over the game, refreshed every minute. */
    private void showCountdown() {
        // With no usable activity nothing is shown and no tick is posted. The next timing reply
        // tries again.
        if (AasHelper.isActivityGone(activity)) {
            return;
        }
        FloatCountdownWindow window = floatWindow;
        // The view is rebuilt when the activity has changed, because the old one is tied to the
        // old window token.
        if (window == null || window.activity != activity) {
            hideCountdown();
            View decor = activity.getWindow().getDecorView();
            // Without a window token the view cannot be attached yet. It returns here with no tick
            // posted, so only the next timing reply retries.
            if (decor.getWindowToken() == null) {
                return;
            }
            window = new FloatCountdownWindow(activity);
            TextView time = new TextView(activity);
            time.setTextColor(Color.WHITE);
            time.setBackgroundColor(0x99000000);
            time.setPadding(16, 8, 16, 8);
            window.timeView = time;
            window.floatView = time;
            window.windowManager = activity.getWindowManager();
            // A panel on the activity's token that is neither focusable nor touch modal, so the
            // game keeps its input.
            window.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            window.layoutParams.token = decor.getWindowToken();
            window.applyGravity();
            try {
                // On failure the window is not kept, so the next showCountdown builds it again.
                window.windowManager.addView(window.floatView, window.layoutParams);
            } catch (Exception e) {
                ErrorLogger.logError(e);
                return;
            }
            window.visible = true;
            floatWindow = window;
        }
        window.updateTime(currentLeftTime());
        // The old tick is removed first, so only one refresh is ever pending, one minute ahead.
        mainHandler.removeCallbacks(countdownTick);
        mainHandler.postDelayed(countdownTick, 60 * 1000L);
    }

    /**
     * Stops by itself once the float is hidden, the role has quit or the role is no longer
     * limited.
     */
    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            if (floatWindow != null && needAAS && enteredRole != null) {
                showCountdown();
            }
        }
    };

    private void hideCountdown() {
        mainHandler.removeCallbacks(countdownTick);
        FloatCountdownWindow window = floatWindow;
        // Cleared before removal, so a tick already queued finds no float and stops.
        floatWindow = null;
        if (window != null && window.visible) {
            window.visible = false;
            try {
                window.windowManager.removeView(window.floatView);
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
        }
    }

    private long currentLeftTime() {
        // The left time is counted from the snapshot: 600 s left, then 90.5 s later gives 600 - 90
        // = 510. It never goes below 0.
        long left = leftTimeSeconds - (SystemClock.elapsedRealtime() - leftTimeAt) / 1000;
        return Math.max(0, left);
    }

    private String defaultText(int id) {
        if (activity != null) {
            return AasPluginManager.getInstance().getString(activity, id);
        }
        // Returns "" when neither an activity nor an application is known.
        return application == null ? "" : application.getString(id);
    }

    private void runOnMain(Runnable task) {
        // Runs at once on the main thread, so callers there keep their order. Otherwise the task
        // is posted to the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
