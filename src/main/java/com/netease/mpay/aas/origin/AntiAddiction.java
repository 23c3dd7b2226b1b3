/*
 * Tracks a player's remaining online time and real-name status, and shows the matching tips,
 * countdowns and quit or verify dialogs. One shared instance wraps the game's AasCallback, listens
 * to AasEventManager for enter, timing, query and error results, and listens to ForegroundMonitor
 * for app visibility. Each successful result schedules a time-exhausted task and a next-report
 * task on the tagged TaskScheduler; the exhausted task closes the session and either shows the
 * no-time dialog or asks the game to call showNoTimeLeftDialog. MethodCache holds back one dialog
 * or real-name request while the activity is paused and replays it on resume. Call
 * onApplicationCreate, then init and setRealNameDialog, before roleEnter.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.aas.origin.model.AasResult;
import com.netease.mpay.aas.origin.model.AasSuccessResult;
import com.netease.mpay.aas.origin.model.QueryResult;
import com.netease.mpay.aas.origin.wigdet.AasDialog;
import com.netease.mpay.aas.origin.wigdet.CountdownTipView;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.TimingFloatView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 防沉迷入口类
 */
public class AntiAddiction implements AasEventManager.AasEventListener,
        ForegroundMonitor.ForegroundListener {

    /**
     * 保持进入游戏
     */
    public static final int AAS_KEEP = 0;

    /**
     * 关闭游戏
     */
    public static final int AAS_CLOSE = 1;

    /**
     * 重启游戏
     */
    public static final int AAS_RESTART = 2;

    /**
     * 登出
     */
    public static final int AAS_LOGOUT = 3;

    /**
     * No case in onQuerySuccess matches this value, so a query action of 4 leaves state unchanged
     * there.
     */
    public static final int AAS_UNKNOWN = 4;

    /**
     * 游戏注册的防沉迷回调
     */
    private AasCallback callback;

    /**
     * Set by the background quit task once it has closed the session; onForeground reads it to
     * decide between re-entering and cancelling that task.
     */
    private volatile boolean backgroundQuit;
    /**
     * Set once the countdown tip has been shown, so later timing results do not schedule it again;
     * resetTiming clears it.
     */
    private volatile boolean countdownShown;
    /**
     * Set while the overseas CountdownDialog is up; cleared by its close listener, by init and by
     * roleQuit.
     */
    private volatile boolean timingDialogShowing;
    /**
     * Last server message, used as the body of the quit, I-know and no-time dialogs;
     * onTimingSuccess keeps the old text when the new one is empty.
     */
    private String tipMessage;
    private Activity activity;
    /**
     * Set together with timingDialogShowing but not cleared when that dialog closes, so only
     * resetTiming, roleQuit or the wrapped onQuitGame let another timing dialog appear.
     */
    private volatile boolean dialogPending;
    /**
     * Once true, countdowns, errors and no-time dialogs are skipped; set by onGameQuit and by a
     * close query action, and reset to false in roleEnter because needAas is true by that point.
     */
    private volatile boolean gameQuit;
    /**
     * 已通知游戏超时，等待游戏调用showNoTimeLeftDialog
     */
    private volatile boolean timeoutNotified;
    /**
     * Holds every delayed task by tag: "1" background quit, "2" next timing report, "3" float
     * refresh, "4" time exhausted, "5" countdown tip; resetTiming cancels all of them.
     */
    private final TaskScheduler scheduler = new TaskScheduler();
    private final AasConfig config = new AasConfig();
    /**
     * This object registers itself as the client's listener in init, so all enter, timing, query
     * and error results arrive through the callbacks below.
     */
    private AasEventManager client;
    /**
     * onGameQuit sets this to null, so the next getInstance call builds a fresh object with all
     * flags at their defaults.
     */
    private static AntiAddiction instance;
    /**
     * Supplied by setRealNameDialog; onRealName returns at once while it is null.
     */
    private RealNameHandler realNameCallback;
    /**
     * Set by every onAASError; while true, background and foreground changes are ignored, until
     * roleEnter or a keep or restart query clears it.
     */
    private volatile boolean aasError;
    private final AntiBlockQueue roleEventQueue = new AntiBlockQueue();
    private final MethodCache methodCache = new MethodCache();
    private OnAASHandleExtraDataListener extraDataListener;
    /**
     * Makes init take effect only once until onGameQuit sets it back to false.
     */
    private volatile boolean initialized;
    /**
     * Created by checkRealnameWithSn and matched by checkRealnameStatus; the wrapped
     * onRealnameResult sets it to null, so each session serves one status check.
     */
    private volatile RealnameSession realnameSession;
    /**
     * Written under the instance lock in showVerifyDialog and checkRealnameStatus so a status
     * check can dismiss an open verify dialog.
     */
    private volatile Dialog realnameDialog;
    /**
     * Created in init, so the countdown path needs init to have run.
     */
    private CountdownTipView tipView;
    private TimingFloatView timingFloat;

    /**
     * Private so that getInstance is the only way to get an object.
     */
    private AntiAddiction() {
        client = new AasEventManager();
    }

    /**
     * 重置所有倒计时和延迟任务
     */
    private void resetTiming() {
        // Stops the dot timer first and then cancels every scheduler task, including the
        // background quit and float refresh, so no old task fires against a new session.
        DotTimer.getInstance().stop();
        if (null != scheduler) {
            scheduler.cancelAll();
        }

        // The float is a view, so hiding it is posted to the activity's UI thread; only test mode
        // ever shows it.
        if (null != timingFloat && null != activity && config.testMode) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timingFloat.hide();
                }
            });
        }
        // Clearing these three flags lets the next enter or timing result show the countdown tip
        // and timing dialog again and lets a new timeout notification through.
        countdownShown = false;
        dialogPending = false;
        timeoutNotified = false;
    }

    /**
     * Tells the client to quit with a cause code and then drops all local timers. Causes used here
     * are 2 when time runs out, 7 after too long in background, 8 on a role change, and the game's
     * own cause from roleQuit, which is also the only caller that asks to save timing.
     */
    private void closeAas(int cause, boolean saveTiming) {
        client.quit(cause, saveTiming);
        resetTiming();
    }

    private void showTimingDialog(final long timeout, final boolean force) {
        // Only overseas configs with a channel get this dialog, and only when none is showing or
        // pending.
        if (!timingDialogShowing && getConfig().overseas && !dialogPending && !TextUtils.isEmpty(getConfig().channel)) {
            if (ActivityGuard.isActivityUnusable(activity)) {
                return;
            }
            // Both flags are set before posting to the UI thread, so a second call made before the
            // dialog appears is rejected.
            timingDialogShowing = true;
            dialogPending = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CountdownDialog.show(activity, getConfig().channel, timeout, new CountdownDialog.CloseListener() {
                        @Override
                        public void onClosed(boolean immediate) {
                            // The game hears about the close only when the listener reports it as
                            // immediate; the showing flag is cleared in either case.
                            if (immediate) {
                                callback.onTimingDialogClosed();
                            }
                            timingDialogShowing = false;
                        }
                    }, force, getConfig().gameCode, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onOpenRealname(false, false);
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the countdown tip and test float, then schedules two tasks from one result: tag "4"
     * after onlineTimeLeft to end the session, and tag "2" after nextTimingDelay to report again.
     * With onlineTimeLeft 1200 and nextTimingDelay 300, the report runs at 300 and its result goes
     * through onTimingSuccess, which calls this method again.
     */
    private void scheduleTimers(final GameEvent message, final AasSuccessResult result) {
        Logger2.debug("scheduleNextTiming: " + result.nextTimingDelay(), message);

        showCountdownFloat(result);
        showLeftTimingFloat(result);
        //剩余时间耗尽
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // Marks the dot timer as having used the whole remaining time with no extension
                // before the session is closed with cause 2.
                DotTimer.getInstance().stop();
                DotTimer.getInstance().setElapsed(result.onlineTimeLeft);
                DotTimer.getInstance().extendDuration(0L);

                closeAas(2, false);
                // Decides between showing the no-time dialog directly and notifying the game.
                checkShowNoTimeLeftDialog();
            }
        }, result.onlineTimeLeft, "4", true);
        //下一次计时上报
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("scheduleNextTiming reach", message);

                // The dot timer is stopped and set to the planned delay before the client reports
                // timing.
                DotTimer.getInstance().stop();
                DotTimer.getInstance().setElapsed(result.nextTimingDelay());

                client.reportTiming();
            }
        }, result.nextTimingDelay(), "2", true);
    }

    /**
     * A debug float of the remaining time, shown only in test mode, for non-third-party vendors,
     * for players not yet verified, and when the activity is usable.
     */
    private void showLeftTimingFloat(AasSuccessResult result) {
        if (!config.testMode) {
            return;
        }
        if (config.isThirdPartyVendor()) {
            return;
        }
        if (client.isRealnameVerified()) {
            return;
        }

        if (ActivityGuard.isActivityUnusable(activity)) {
            return;
        }

        Logger2.debug(String.format("showLeftTimingFloat: %b, %b, %b", client.isRealnameVerified(), client.isPlayable(), client.isRestrictedMode()));
        final long timeLeft = result.onlineTimeLeft;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // elapsedRealtime is monotonic and not changed by wall-clock edits, so the shown
                // value counts down from the moment the float appeared.
                final long startTime = SystemClock.elapsedRealtime();
                timingFloat.show(timeLeft);
                // Refreshes under tag "3" every 3 units; each refresh hops back to the UI thread
                // because the view can only be changed there.
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityGuard.isActivityUnusable(activity)) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Elapsed milliseconds are divided by 1000 to match timeLeft in
                                // seconds: with timeLeft 600 and 125000 ms elapsed, 600 - 125 =
                                // 475 is shown; values at or below zero show 0.
                                long left = timeLeft - ((SystemClock.elapsedRealtime() - startTime) / 1000L);
                                timingFloat.update(left <= 0L ? 0L : left);
                            }
                        });
                    }
                }, 3L, "3", true);
            }
        });
    }

    /**
     * Offers real-name verification. An empty message falls back to config.appId. The verify
     * button hands off to the game when force is true, and otherwise opens the user-triggered
     * real-name handler; the close button reports an unverified result and forgets the dialog.
     */
    private void showVerifyDialog(final String msg, final boolean force) {
        if (ActivityGuard.isActivityUnusable(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String showMsg = msg;
                if (TextUtils.isEmpty(msg)) {
                    showMsg = config.appId;
                }
                // Holding the instance lock while storing the dialog lets checkRealnameStatus
                // dismiss it without racing this assignment.
                synchronized (AntiAddiction.this) {
                    realnameDialog = AasDialog.builder(activity, PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_friendly_tip),
                            showMsg, PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_verify), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (force) {
                                        callback.onOpenRealname(true, true);
                                    } else {
                                        onRealName(false, config.appId, false, true);
                                    }
                                }
                            },
                            PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_close),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    callback.onRealnameResult(false, false);
                                    realnameDialog = null;
                                }
                            }).setCancelable(false).show();
                }
            }
        });
    }

    /**
     * While the activity is paused, MethodCache keeps this dialog and replays it on resume, and
     * this call returns.
     */
    private void showIKnowDialog() {
        if (methodCache.blockDialog(MethodCache.DIALOG_IKNOW)) {
            return;
        }
        // Checks only for a null activity, not for a finishing or destroyed one.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AasDialog.show(activity, PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_friendly_tip),
                            tipMessage, PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_iknow),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onQuitGame();
                                }
                            });
                }
            });
        }
    }

    /**
     * Schedules the countdown tip once per session, unless the game has quit.
     */
    private void showCountdownFloat(final AasSuccessResult result) {
        if (gameQuit) {
            return;
        }
        if (countdownShown) {
            return;
        }

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final long timeout = result.onlineTimeLeft;
                    // Under 900 left, the tip appears after 5 with 5 taken off; at 900 or more it
                    // waits until 899 remain. For 300 left it shows 295 after 5; for 1200 left it
                    // waits 301 and shows 899. Zero or less schedules nothing.
                    if (timeout > 0L && timeout < 900L) {
                        scheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have been cleared by the time the delayed task
                                // runs, so it is checked again before posting.
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCountdown(timeout - 5L);
                                    }
                                });
                            }
                        }, 5L, "5", true);
                    } else if (timeout >= 900L) {
                        scheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCountdown(899L);
                                    }
                                });
                            }
                        }, timeout - 899L, "5", true);
                    }

                }

                // Fills the tip with the server's countdown message and the time left, wires its
                // verify and detail buttons, and shows it offset by 40dp vertically.
                private void showCountdown(final long timeout) {
                    String msg = result.countdownMessage;
                    tipView.setTimeLeft(timeout);
                    tipView.setCallback(new CountdownTipView.Callback() {
                        @Override
                        public void onVerifyClick() {
                            // Not user-triggered and stops when not playable, so this request can
                            // be held by the role queue or the pause cache.
                            onRealName(false, config.appId, true);
                        }

                        @Override
                        public void onDetailClick() {
                            if (callback != null) {
                                callback.onOpenRealname(false, false);
                            }
                        }
                    });

                    int yOffset = DisplayUtils.Metrics.dpToPx(activity, 40.0F);
                    tipView.show(msg, 0, yOffset);
                    // Set only after the tip is actually shown, on the UI thread.
                    countdownShown = true;
                }
            });
        }
    }

    /**
     * Shows the server message with a quit button that asks the game to quit; deferred through
     * MethodCache while paused.
     */
    private void showQuitDialog() {
        if (methodCache.blockDialog(MethodCache.DIALOG_QUIT)) {
            return;
        }
        if (ActivityGuard.isActivityUnusable(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AasDialog.show(activity, PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_friendly_tip),
                        tipMessage, PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_quit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onQuitGame();
                            }
                        });
            }
        });
    }

    /**
     * Creates the instance lazily under the class lock.
     */
    public static AntiAddiction getInstance() {
        synchronized (AntiAddiction.class) {
            if (null == instance) {
                instance = new AntiAddiction();
            }
        }
        return instance;
    }

    /**
     * Installs the app-wide foreground monitor and event store; needed before init, which adds
     * this object as a foreground listener.
     */
    public static void onApplicationCreate(Application application) {
        ForegroundMonitor.init(application);
        GameEventStore.init(application);
    }

    /**
     * Asks the server whether the player finished real-name verification, for the session opened
     * by checkRealnameWithSn.
     */
    public void checkRealnameStatus(String sdkUid, String platform) {
        Logger2.info("checkRealnameStatus: sdkUid: " + sdkUid + ", platform: " + platform);
        // Any verify dialog still open is dismissed first, since this check replaces its outcome.
        synchronized (this) {
            if (realnameDialog != null) {
                realnameDialog.dismiss();
                realnameDialog = null;
            }
        }

        // Blank ids, no session, or a session for another uid or platform end with an unverified,
        // non-forced result and no request.
        if (TextUtils.isEmpty(sdkUid) || TextUtils.isEmpty(platform) || realnameSession == null ||
                !realnameSession.matchesSession(sdkUid, platform)) {
            callback.onRealnameResult(false, false);
            return;
        }
        client.checkRealnameStatus(config.getCdnHost(), sdkUid, config.getVendor(), platform, realnameSession.sessionToken,
                new AntiExecutor.ExecuteCallback() {
                    @Override
                    public void onSuccess(GameEvent message, AasResult result) {
                        QueryResult queryRealnameResult = (QueryResult) result;
                        // Maps the reply onto (verified, force): verified gives (true, false); a
                        // forced need gives (false, true); a plain need is forced unless its
                        // action type is 3; anything else gives (false, false). For example,
                        // needRealname with action type 3 yields (false, false).
                        if (queryRealnameResult.isVerified()) {
                            callback.onRealnameResult(true, false);
                        } else if (queryRealnameResult.needForceRealname()) {
                            callback.onRealnameResult(false, true);
                        } else if (queryRealnameResult.needRealname()) {
                            callback.onRealnameResult(false, queryRealnameResult.getActionType() != 3);
                        } else {
                            callback.onRealnameResult(false, false);
                        }
                    }

                    @Override
                    public boolean onError(GameEvent message, int errorCode, String result, int aasCode) {
                        // Returning false from onError leaves error handling to the result already
                        // reported here.
                        callback.onRealnameResult(false, false);
                        return false;
                    }
                });
    }

    /**
     * Opens a real-name session used later by checkRealnameStatus, updates the client's channel
     * with the login sn, and asks the client whether verification is required.
     */
    public void checkRealnameWithSn(String loginSn, int aid, String sdkUid, String roleId, int hostId, String platform, String token) {
        Logger2.info("checkRealnameWithSn: " + loginSn + ", aid:" + aid + ", sdkUid:" + sdkUid + ", roleId:" + roleId + ", hostId:" + hostId);
        updateAasClientLoginSn(loginSn);
        realnameSession = new RealnameSession(sdkUid, token, platform);
        AasRoleInfo roleInfo = AasRoleInfo.create(loginSn, aid, sdkUid, roleId, hostId, platform, token);
        client.checkRealname(roleInfo, new RealnameCallback2() {
            @Override
            public void onResult(boolean result, int errorCode, int aasMode, String msg) {
                if (result) {
                    // A 400 error with no message gets the local network error text, but only when
                    // the activity can load it.
                    if (errorCode == 400 && TextUtils.isEmpty(msg)
                            && !ActivityGuard.isActivityUnusable(activity)) {
                        msg = PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_network_error);
                    }

                    // A true result leads to a dialog chosen by aasMode; a false one reports the
                    // player as verified.
                    showNoTimeLeftDialogInner2(aasMode, msg);
                } else if (null != callback) {
                    callback.onRealnameResult(true, false);
                }
            }
        });
    }

    /**
     * When an enter reply is still pending or automatic alerts are on, the dialog is shown here;
     * otherwise the game is told and must call showNoTimeLeftDialog itself.
     */
    public void checkShowNoTimeLeftDialog() {
        // 是否在enter resp等待中 or 开启了自动超时提示
        if (client.isEnterPending() || config.enabled) {
            showNoTimeLeftDialogImpl();
        } else {
            notifyGameTimeout();
        }
    }

    public String getApiKey() {
        return config.getGatewayHost();
    }

    public AasConfig getConfig() {
        return config;
    }

    public Activity getGameActivity() {
        return activity;
    }

    public String getGameId() {
        return config.getApiHost();
    }

    public OnAASHandleExtraDataListener getOnAASHandleExtraDataListener() {
        return extraDataListener;
    }

    /**
     * Runs once until onGameQuit. Stores the activity and hosts, loads default real-name texts,
     * wraps the game's listener, and wires the client, dot timer, tip views and foreground
     * monitor.
     */
    public synchronized void init(Activity activity, String urlAddress,
                                  String urlAddress2, String gameId, String name, String apiKey, String appId, final AasCallback listener) {

        if (initialized) {
            return;
        }
        if (null == client) {
            client = new AasEventManager();
        }
        initialized = true;
        // Flags are reset here because an object can be initialized again after onGameQuit.
        timeoutNotified = false;
        aasError = false;
        timingDialogShowing = false;
        this.activity = activity;
        config.setHosts(urlAddress, urlAddress2, gameId, name, apiKey, appId);
        config.setDefaultCredentials(
                PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_realname_verify_optional_msg),
                PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_realname_verify_force_msg));

        // Forwards every event to the game's listener; two of the methods also update local state
        // after forwarding.
        callback = new AasCallback() {

            @Override
            public void onAasState(boolean auth, long onlineTimeLeft) {
                listener.onAasState(auth, onlineTimeLeft);
            }

            @Override
            public void onOpenRealname(boolean jump, boolean polite) {
                listener.onOpenRealname(jump, polite);
            }

            @Override
            public void onTimingDialogClosed() {
                listener.onTimingDialogClosed();
            }

            @Override
            public void onGameTimeout() {
                listener.onGameTimeout();
            }

            @Override
            public void onQuitGame() {
                listener.onQuitGame();

                // After the game handles quit, the pending dialog flag is dropped and the dot
                // timer reset, so a later session starts clean.
                dialogPending = false;
                DotTimer.getInstance().reset();
            }

            @Override
            public void onAasEvent(int aasCode, String message) {
                listener.onAasEvent(aasCode, message);
            }

            @Override
            public void onRealnameResult(boolean authSuccess, boolean force) {
                // Cleared before forwarding, so any later checkRealnameStatus fails the session
                // match until checkRealnameWithSn runs again.
                realnameSession = null;

                listener.onRealnameResult(authSuccess, force);
            }
        };

        NtSdkTagParser.OnSpanClickListener.registerAASCallback(callback);
        client.setListener(this);

        // The dot timer shares this scheduler and reports through the same client.
        DotTimer.getInstance().init(scheduler, 10L, client, "6");
        tipView = new CountdownTipView(this.activity);
        timingFloat = new TimingFloatView(this.activity);
        timingFloat.setCallback(new TimingFloatView.Callback() {
            @Override
            public void onClick() {
                onRealName(false, config.appId, true);
            }
        });

        // From here on, onBackground and onForeground are called for app visibility changes.
        ForegroundMonitor.addListener(this);
    }

    /**
     * Arms showNoTimeLeftDialog and lets the game choose when to call it; nothing happens before
     * init sets the callback.
     */
    public void notifyGameTimeout() {
        if (null != callback) {
            timeoutNotified = true;
            callback.onGameTimeout();
        }
    }

    @Override
    public void onAASError(GameEvent gameEvent, AasEventManager.AasErrorType errorType, String errorDesc) {
        Logger2.debug("onAASError", gameEvent, errorType, errorDesc);
        // Set even when the method returns early below, so background handling stops in every
        // case.
        aasError = true;
        if (gameQuit) {
            return;
        }
        if (null == activity) {
            return;
        }

        resetTiming();

        switch (errorType) {
            // A general error forgets the role, reports zero time left and offers a quit dialog
            // with the server text or a local internal-error text.
            case NORMAL:
                client.clearRole();
                tipMessage = TextUtils.isEmpty(errorDesc) ? PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_internal_error) : errorDesc;
                if (callback != null) {
                    callback.onAasState(true, 0L);
                }
                showQuitDialog();
                break;
            // Forced real-name and timeout errors keep the old message when none is given and then
            // follow the same path as time running out.
            case FORCE_REAL_NAME:
            case TIME_OUT_FOR_AAS:
                if (!TextUtils.isEmpty(errorDesc)) {
                    tipMessage = errorDesc;
                }
                checkShowNoTimeLeftDialog();
                break;
            // Logout reports zero time left and shows a dialog whose only button asks the game to
            // quit.
            case USER_LOGOUT:
                if (!TextUtils.isEmpty(errorDesc)) {
                    tipMessage = errorDesc;
                }
                if (callback != null) {
                    callback.onAasState(true, 0L);
                }
                showIKnowDialog();
                break;
            // Stopping reports that limits no longer apply, with Integer.MAX_VALUE as the time
            // left.
            case STOP_AAS:
                callback.onAasState(false, Integer.MAX_VALUE);
                break;
            default:
                break;
        }
    }

    /**
     * Only the activity passed to init affects the cache; from here on dialogs and real-name
     * requests are held.
     */
    public void onActivityPaused(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        methodCache.pause();
    }

    public void onActivityResume(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        // Replays the one held action, if any, then lets the role queue restore its state.
        methodCache.resume();
        roleEventQueue.restore();
    }

    /**
     * Gives the app 60 units in background; if it is still there when task "1" fires, the session
     * is closed with cause 7 and backgroundQuit is set.
     */
    @Override
    public void onBackground(Activity activity) {
        if (gameQuit || aasError) {
            return;
        }
        Logger2.debug("onBackground，no quit ");
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("onBackground， quit !");
                backgroundQuit = true;
                closeAas(7, false);
            }
        }, 60L, "1", true);
    }

    @Override
    public void onEnterSuccess(GameEvent message, AasSuccessResult result) {
        Logger2.info(String.format("aas enter success, onlineTimeLeft: %d seconds", result.onlineTimeLeft));
        // Tip types 0 and 1 show an optional timing dialog, 4 a forced one, and any other type
        // none.
        if (result.tipType == 0 || 1 == result.tipType) {
            showTimingDialog(result.onlineTimeLeft, false);
        } else if (4 == result.tipType) {
            showTimingDialog(result.onlineTimeLeft, true);
        }

        // Stored even when empty, unlike in onTimingSuccess.
        tipMessage = result.message;

        // No time left closes the session at once with cause 2; otherwise the game gets the time
        // left, the dot timer starts and both timers are scheduled.
        if (result.onlineTimeLeft <= 0L) {
            closeAas(2, false);
            showLeftTimingFloat(result);
        } else {
            if (null != callback) {
                callback.onAasState(true, result.onlineTimeLeft);
            }
            DotTimer.getInstance().start(result.onlineTimeLeft);

            scheduleTimers(message, result);
        }
    }

    /**
     * 游戏回到前台，更新计时器
     */
    @Override
    public void onForeground(Activity activity) {
        //游戏回到前台
        if (gameQuit || aasError) {
            return;
        }
        Logger2.debug("onForeground");
        // If the background task already closed the session, the client enters again; otherwise
        // the pending quit task is simply cancelled.
        if (backgroundQuit) {
            client.reenter();
            backgroundQuit = false;
        } else {
            scheduler.cancelByTag("1");
        }
    }

    /**
     * Tears down the session and drops the singleton; initialized goes false so a later init can
     * run on a fresh object.
     */
    public void onGameQuit() {
        resetTiming();
        client.release();
        initialized = false;
        gameQuit = true;
        methodCache.clear();
        instance = null;
    }

    /**
     * Acts on the server's decision after a query.
     */
    @Override
    public void onQuerySuccess(GameEvent message, AasResult result) {
        QueryResult queryResult = (QueryResult) result;
        int actionId = queryResult.action;
        // Status 4 overrides the action and closes the game.
        if (queryResult.status == 4) {
            actionId = AAS_CLOSE;
        }
        switch (actionId) {

            // Keep and restart both clear the error flag and enter again.
            case AAS_KEEP:
            case AAS_RESTART:
                aasError = false;
                client.reenter();
                break;
            // Close stops all timers and reports that limits no longer apply; gameQuit then blocks
            // later dialogs.
            case AAS_CLOSE:
                gameQuit = true;
                resetTiming();
                callback.onAasState(false, Integer.MAX_VALUE);
                break;
            case AAS_LOGOUT:
                callback.onQuitGame();
                break;
        }
    }

    /**
     * Shorthand for a request that the player did not start.
     */
    public void onRealName(boolean needQuit, String desc, boolean stopWhenNotPlayable) {
        onRealName(needQuit, desc, stopWhenNotPlayable, false);
    }

    /**
     * Opens the real-name handler on the UI thread. A user-triggered request shows at once; any
     * other request may be held first by the role queue or by the pause cache.
     */
    public void onRealName(final boolean needQuit, final String desc, final boolean stopWhenNotPlayable, final boolean userTrigger) {
        if (null == realNameCallback) {
            return;
        }
        if (ActivityGuard.isActivityUnusable(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (userTrigger) {
                    realNameCallback.showRealName(true, needQuit, desc);
                } else {
                    // && binds tighter than ||, so the role queue is asked only when
                    // stopWhenNotPlayable is true, and the cache is asked whenever the queue did
                    // not hold the request.
                    if (stopWhenNotPlayable && roleEventQueue.tryBlockRealName(needQuit, desc) || methodCache.blockRealname(MethodCache.RUN_REALNAME_TYPE, needQuit, desc)) {
                        return;
                    }

                    boolean hook = realNameCallback.showRealName(false, needQuit, desc);
                    // When the handler returns true, the role queue is blocked in forced mode if
                    // needQuit is set and in guide mode otherwise, with desc kept as the source.
                    if (hook) {
                        roleEventQueue.block(new AntiBlockQueue.BlockSource(needQuit ?
                                AntiBlockQueue.RealNameMode.FORCE_REALNAME : AntiBlockQueue.RealNameMode.GUIDE_REALNAME, desc));
                    }
                }
            }
        });
    }

    /**
     * Server data resets reach the game as event code 1.
     */
    @Override
    public void onResetData(String message) {
        if (null != callback) {
            callback.onAasEvent(1, message);
        }
    }

    /**
     * Same flow as onEnterSuccess but without a timing dialog or dot timer start, and an empty
     * message keeps the previous tipMessage.
     */
    @Override
    public void onTimingSuccess(GameEvent gameEvent, AasSuccessResult result) {
        Logger2.info(String.format("aas timing success, onlineTimeLeft: %d seconds", result != null ? result.onlineTimeLeft : 0L));

        if (!TextUtils.isEmpty(result.message)) {
            tipMessage = result.message;
        }
        if (result.onlineTimeLeft <= 0L) {
            closeAas(2, false);
            showLeftTimingFloat(result);
        } else {
            if (null != callback) {
                callback.onAasState(true, result.onlineTimeLeft);
            }
            scheduleTimers(gameEvent, result);
        }
    }

    /**
     * Returns the client's remaining-time info as a JSON string, or null in production, when the
     * main host cannot be used, or when there is no info.
     */
    public String queryAASLeftTime() {
        if (config.isProduction() || !config.canUseMainHost()) {
            return null;
        }

        HashMap<String, Object> leftTime = client.buildLeftTimeInfo();
        if (leftTime == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(leftTime);
        return jsonObject.toString();
    }

    /**
     * Starts limits for a role, or reports straight away that none apply.
     */
    public void roleEnter(AasRoleInfo roleInfo) {
        aasError = false;
        if (roleInfo == null || !roleInfo.needAas || config.isProduction() || !config.canUseMainHost()) {
            Logger2.info(String.format("roleEnter ignore: %s %s", config.isProduction(), config.canUseMainHost()));
            // callback is used without a check here, so init must have run.
            callback.onAasState(false, Integer.MAX_VALUE);
            return;
        }

        // The role queue may keep the enter event and replay it later, in which case nothing is
        // sent now.
        if (roleEventQueue.tryBlockWithEvent(AntiBlockQueue.OperationType.ROLE_ENTER, roleInfo)) {
            return;
        }

        gameQuit = !roleInfo.needAas;

        client.enter(roleInfo);
    }

    /**
     * Ends the session for a role with the game's cause code and keeps its timing.
     */
    public void roleQuit(int quitCause) {
        Logger2.debug("Enter roleQuit: reason=" + quitCause);
        timingDialogShowing = false;
        if (config.isProduction()) {
            Logger2.debug("aas is closed");
            return;
        }
        // 重置队列状态
        roleEventQueue.reset();

        if (!config.canUseMainHost() || gameQuit) {
            return;
        }
        // Only this caller asks closeAas to save timing.
        closeAas(quitCause, true);

        // 重置dialog标识
        methodCache.clear();
        dialogPending = false;
    }

    public void setAASMode(int aasMode, int gameMode,
                           boolean testMode, String appSecret, String gameId, boolean inland) {
        config.setEnvironment(aasMode, gameMode, testMode, appSecret, gameId, inland);
    }

    /**
     * Read by checkShowNoTimeLeftDialog: when true the no-time dialog is shown directly instead of
     * notifying the game.
     */
    public void setAutoTimeoutAlert(boolean enabled) {
        config.enabled = enabled;
    }

    /**
     * 设置登陆渠道
     */
    public void setLoginChannel(String loginChannel) {
        Logger2.info(String.format("setLoginChannel: %s", loginChannel));
        config.setVendor(loginChannel);
    }

    public void setOnAASHandleExtraDataListener(OnAASHandleExtraDataListener extraDataListener) {
        this.extraDataListener = extraDataListener;
    }

    /**
     * onRealName does nothing until a handler is set here.
     */
    public void setRealNameDialog(RealNameHandler callback) {
        this.realNameCallback = callback;
    }

    /**
     * Texts used for optional and forced real-name prompts.
     */
    public void setUnRealNameText(String content, String force) {
        config.setAppCredentials(content, force);
    }

    /**
     * Returns false when no usable activity exists; true means only that the dialog was posted to
     * the UI thread.
     */
    public boolean showAASDialog(final String title, final String message, final NtSdkTagParser.OnSpanClickListener spanClickListener,
                                 final String positive, final DialogInterface.OnClickListener positiveListener,
                                 final String negative, final DialogInterface.OnClickListener negativeListener) {
        if (ActivityGuard.isActivityUnusable(activity)) {
            return false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AasDialog.show(activity, title, message, spanClickListener, positive, positiveListener, negative, negativeListener);
            }
        });
        return true;
    }

    /**
     * The game's answer to onGameTimeout. It shows the dialog only when a notification is armed
     * and disarms it, so repeated calls do nothing.
     */
    public synchronized void showNoTimeLeftDialog() {
        if (gameQuit) {
            timeoutNotified = false;
            return;
        }
        if (timeoutNotified) {
            timeoutNotified = false;
            showNoTimeLeftDialogImpl();
        } else {
            Logger2.info("showNoTimeLeftDialog is not available");
        }
    }

    /**
     * Reports zero time left, even when the activity is unusable, and then shows the fitting
     * end-of-time UI on the UI thread.
     */
    public synchronized void showNoTimeLeftDialogImpl() {
        if (gameQuit) {
            return;
        }
        if (null != callback) {
            callback.onAasState(true, 0L);
        }
        if (ActivityGuard.isActivityUnusable(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The role queue can keep this request, for example while a real-name flow holds
                // it.
                if (roleEventQueue.tryBlock(AntiBlockQueue.OperationType.SHOW_NO_TIME_LEFT)) {
                    return;
                }
                //弹窗时，如果用户尚未实名
                if (!client.isRealnameVerified()) {
                    onRealName(true, TextUtils.isEmpty(tipMessage) ? config.appKey : tipMessage, true);
                    return;
                }

                if (!client.isPlayable()) {
                    return;
                }
                // Deferred through MethodCache when paused; a held no-time entry replays through
                // this method.
                if (methodCache.blockDialog(MethodCache.DIALOG_NO_TIME)) {
                    return;
                }

                String msg = tipMessage;
                if (TextUtils.isEmpty(tipMessage)) {
                    msg = PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_force_quit_msg);
                }
                // Restricted mode offers real-name or quit; otherwise the game is asked to quit
                // before the dialog appears and again when its button is pressed.
                if (client.isRestrictedMode()) {
                    InvalidRealnameDialog.show(activity, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onOpenRealname(false, false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Timers are cleared before the quit callback in both dialogs.
                            resetTiming();
                            callback.onQuitGame();
                        }
                    });
                } else {
                    callback.onQuitGame();
                    AasDialog.show(activity, PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_friendly_tip),
                            msg, PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_iknow), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetTiming();
                                    callback.onQuitGame();
                                }
                            });
                }

            }
        });
    }

    /**
     * Shows the real-name result dialog for an aasMode from checkRealnameWithSn. Mode 0 gives an
     * optional verify dialog, 4 a forced one, and any other mode an info dialog that reports
     * (false, false). For example, mode 2 shows the check-quit text when msg is empty.
     */
    public synchronized void showNoTimeLeftDialogInner2(final int aasMode, final String msg) {
        if (null == callback) {
            return;
        }

        // An unusable activity ends the flow with an unverified, non-forced result.
        if (ActivityGuard.isActivityUnusable(activity)) {
            callback.onRealnameResult(false, false);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int aid = aasMode;
                final boolean force = aid == 4;
                if (aid != 0 && !force) {
                    String errorMsg = TextUtils.isEmpty(msg) ?
                            PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_check_quit_msg) : msg;
                    AasDialog.show(activity, PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_friendly_tip),
                            errorMsg, PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_iknow),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onRealnameResult(false, false);
                                }
                            });
                } else {
                    showVerifyDialog(msg, force);
                }
            }
        });
    }

    /**
     * 同步角色绑定状态，会重置当前计时
     */
    public synchronized void syncRoleStatusOnBind(String roleId, boolean roleChanged, int realnameAuth,
                                                  boolean adultAuth, String platform) {
        Logger2.debug("Enter syncRoleStatusOnBind ");
        if (config.isProduction()) {
            Logger2.debug("aas is closed");
            return;
        }
        // Timers, queue and cache are cleared before the host and quit checks, so they are reset
        // even when no sync is sent.
        resetTiming();
        roleEventQueue.reset();
        methodCache.clear();
        if (!config.canUseMainHost() || gameQuit) {
            return;
        }
        client.syncRoleStatusOnBind(roleId, roleChanged, realnameAuth, adultAuth, platform);
    }

    /**
     * Hands the duration to the client to start timing.
     */
    public void timing(long duration) {
        client.startTiming(duration);
    }

    public void updateAasClientLoginSn(String loginSn) {
        client.setChannel(loginSn);
    }

    /**
     * Test mode only: stores the four values in config and moves the timing float.
     */
    public void updateAasCountdownPosition(int realnameStatus, int antiAddictionStatus, int connectRetry, int readTimeout) {
        if (!config.testMode) {
            return;
        }
        config.realNameStatus = realnameStatus;
        config.antiAddictionStatus = antiAddictionStatus;
        config.connectRetry = connectRetry;
        config.readTimeout = readTimeout;
        if (null != timingFloat) {
            timingFloat.refreshPosition();
        }
    }

    public void updateMainHost(String host) {
        config.setMainHost(host);
    }

    public void updateRealnameStatus(final String loginName, final String roleId, final String token, boolean realnameAuth,
                                     boolean forceRealname, final boolean authSuccess, final boolean adultAuth, int immediateQuit) {
        Logger2.debug(String.format("updateRealnameStatus : %b, %b, %d", authSuccess, adultAuth, immediateQuit));
        // With neither flag set the call is ignored.
        if (!realnameAuth && !authSuccess) {
            Logger2.debug("force realname present, ignore the guide realname result");
            return;
        }
        if (config.isProduction()) {
            Logger2.debug("aas is closed");
            roleEventQueue.reset();
            methodCache.clear();
            return;
        }

        // changeRole is taken before updateRoleStatus runs, and both use the same arguments.
        boolean changeRole = client.isRoleChanged(loginName, authSuccess, adultAuth, immediateQuit);
        boolean updated = client.updateRoleStatus(loginName, authSuccess, adultAuth, immediateQuit);
        // No login name, or a forced check that failed, ends in a quit request; timers and caches
        // are cleared only if the status changed.
        if (TextUtils.isEmpty(loginName) || (forceRealname && !authSuccess)) {
            if (updated) {
                resetTiming();
                roleEventQueue.reset();
                methodCache.clear();
            }
            if (null != callback) {
                callback.onQuitGame();
            }
            return;
        }
        if (authSuccess) {
            // A role event held in the queue for this login is used for the status query, and both
            // outcomes clear the held real-name request and hand the result to the queue.
            AasRoleInfo roleInfo = roleEventQueue.findRoleEvent(loginName);
            if (roleInfo != null) {
                client.queryRealnameStatus(roleInfo.host, roleInfo.sdkUid,
                        roleInfo.vendor, roleInfo.platform, roleInfo.token,
                        new AntiExecutor.ExecuteCallback() {
                            @Override
                            public void onSuccess(GameEvent message, AasResult result) {
                                Logger2.debug("sync realname status done:", message, result);
                                methodCache.clearRealname();
                                roleEventQueue.revoke(loginName, authSuccess, adultAuth);
                            }

                            @Override
                            public boolean onError(GameEvent message, int aasCode, String errorMessage, int aasAction) {
                                Logger2.debug("sync realname status error: " + aasCode + ", " + errorMessage, message);
                                methodCache.clearRealname();
                                roleEventQueue.revoke(loginName, authSuccess, adultAuth);
                                return false;
                            }
                        });
            } else {
                methodCache.clearRealname();
                roleEventQueue.reset();
                // A changed role closes the session with cause 8 and queries the new role status;
                // otherwise only the real-name status is queried, with the result ignored.
                if (updated && changeRole) {
                    Logger2.debug("quit the aas process, and query the new status");
                    closeAas(8, false);
                    client.queryRoleStatus();
                } else {
                    client.queryRealnameStatus(config.getCdnHost(), loginName,
                            config.getVendor(), roleId, token, new AntiExecutor.ExecuteCallback() {
                                @Override
                                public void onSuccess(GameEvent message, AasResult result) {
                                }

                                @Override
                                public boolean onError(GameEvent message, int aasCode, String errorMessage, int aasAction) {
                                    return false;
                                }
                            });
                }
            }
        } else {
            // Failed verification without a forced check still reaches the queue.
            roleEventQueue.revoke(loginName, authSuccess, adultAuth);
        }
    }

    /**
     * An activity is unusable when null, finishing, or, on API 17 and later where isDestroyed
     * exists, destroyed.
     */
    static class ActivityGuard {
        public static boolean isActivityUnusable(Activity activity) {
            if (activity == null || activity.isFinishing()) {
                return true;
            }
            return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
        }
    }

    /**
     * While the activity is paused, holds at most one deferred action and replays it on resume. A
     * dialog replaces an empty or real-name slot; a real-name request replaces an empty slot or an
     * optional one. Example: an optional real-name request is held, a forced one replaces it, a
     * quit dialog then replaces that, and a later I-know dialog leaves the quit dialog in place.
     */
    private static class MethodCache {
        private static final int RUN_NONE = -1;
        /**
         * Shares 1000 with DIALOG_NO_TIME, so a held no-time dialog replays through
         * showNoTimeLeftDialogImpl.
         */
        private static final int RUN_NOTIME_TYPE = 1000;
        private static final int RUN_REALNAME_TYPE = 1002;

        private static final int DIALOG_NO_TIME = 1000;
        private static final int DIALOG_QUIT = 1001;
        private static final int DIALOG_IKNOW = 1003;

        /**
         * Starts enabled so nothing is held before the first pause.
         */
        private boolean enabled = true;
        private int pendingId = RUN_NONE;
        private String realnameArg;
        private boolean realnameFlag;

        /**
         * Takes at most one cached action, empties the slot and runs it. When still disabled it
         * leaves the slot untouched for the next resume.
         */
        private final void runPending() {
            Logger2.debug("enter exec in MethodCache");
            final int id;
            final boolean flag;
            final String arg;
            // All cache state is guarded by the class lock.
            synchronized (MethodCache.class) {
                if (pendingId == RUN_NONE || !enabled) {
                    return;
                }
                id = pendingId;
                flag = realnameFlag;
                arg = realnameArg;
                pendingId = RUN_NONE;
            }
            // Runs after releasing the lock; the replayed method calls blockDialog or
            // blockRealname again, which return false now that enabled is true.
            switch (id) {
                case RUN_NOTIME_TYPE:
                    AntiAddiction.getInstance().showNoTimeLeftDialogImpl();
                    break;
                case RUN_REALNAME_TYPE:
                    AntiAddiction.getInstance().onRealName(flag, arg, true);
                    break;
                case DIALOG_QUIT:
                    AntiAddiction.getInstance().showQuitDialog();
                    break;
                case DIALOG_IKNOW:
                    AntiAddiction.getInstance().showIKnowDialog();
                    break;
            }
        }

        final void resume() {
            Logger2.debug("enter onResume in MethodCache");
            synchronized (MethodCache.class) {
                enabled = true;
            }
            runPending();
        }

        /**
         * Returns false when the activity is active; otherwise records the dialog if allowed and
         * returns true so the caller stops.
         */
        boolean blockDialog(int type) {
            Logger2.debug("enter blockDialog in MethodCache " + type);
            synchronized (MethodCache.class) {
                if (enabled) {
                    return false;
                }
                if (pendingId == RUN_NONE || pendingId == RUN_REALNAME_TYPE) {
                    Logger2.debug("enter blockDialog and cache the dialog");
                    pendingId = type;
                }
            }
            Logger2.debug("enter blockDialog, do block");
            return true;
        }

        /**
         * Same as blockDialog, but also keeps needQuit and desc for the replay; a held forced
         * request is never replaced by another real-name request.
         */
        boolean blockRealname(int type, boolean needQuit, String desc) {
            Logger2.debug("enter blockRealname in MethodCache");
            synchronized (MethodCache.class) {
                if (enabled) {
                    return false;
                }
                if (pendingId == RUN_NONE || (RUN_REALNAME_TYPE == pendingId && !realnameFlag)) {
                    Logger2.debug("enter blockRealname and cache the realname");
                    pendingId = type;
                    realnameFlag = needQuit;
                    realnameArg = desc;
                }
            }
            Logger2.debug("enter blockRealname, do block");
            return true;
        }

        /**
         * Called on pause so later dialogs and real-name requests are held.
         */
        final void pause() {
            Logger2.debug("enter onPause in MethodCache");
            synchronized (MethodCache.class) {
                enabled = false;
            }
        }

        //Actively cancel blocked requests
        public void clear() {
            // Also resets the stored real-name arguments.
            Logger2.debug("enter clear in MethodCache");
            synchronized (MethodCache.class) {
                pendingId = RUN_NONE;
                realnameFlag = false;
                realnameArg = null;
            }
        }

        /**
         * Drops only a held real-name request; a held dialog stays.
         */
        public void clearRealname() {
            Logger2.debug("enter clearRealname in MethodCache");
            synchronized (MethodCache.class) {
                if (RUN_REALNAME_TYPE == pendingId) {
                    pendingId = RUN_NONE;
                    realnameFlag = false;
                    realnameArg = null;
                }
            }
        }
    }

    /**
     * Session data kept between checkRealnameWithSn and checkRealnameStatus; the token is sent
     * with the status query.
     */
    static class RealnameSession {
        String sdkUid;
        String sessionToken;
        String platform;

        RealnameSession(String sdkUid, String sessionToken, String platform) {
            this.sdkUid = sdkUid;
            this.sessionToken = sessionToken;
            this.platform = platform;
        }

        /**
         * Compares uid and platform only; TextUtils.equals treats two nulls as equal.
         */
        boolean matchesSession(String sdkUid, String platform) {
            return TextUtils.equals(this.sdkUid, sdkUid) && TextUtils.equals(this.platform, platform);
        }
    }
}
