/*
 * Runs one anti-addiction role session as a chain of GameEvents (ENTER, TIMING, QUIT, QUERY,
 * CHECK, CHECK_QUERY) sent through an EventQueue, with DotTimer measuring foreground time.
 * currentEvent and roleInfo are the shared state. enter uploads ENTER and, on success, makes a
 * TIMING event current; ticks queue TIMING snapshots, and startTiming and reportTiming upload them
 * and then begin a fresh TIMING event. quit and syncRoleStatusOnBind turn the session into QUIT.
 * Upload errors pass through handleError, which maps server codes to an AasErrorType for the
 * listener and can clear the queue. setListener must run first because it initializes the queue,
 * and release sets the queue to null.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.model.AasResult;
import com.netease.mpay.aas.origin.model.AasSuccessResult;

import java.util.HashMap;

public class AasEventManager implements DotTimer.TickListener {

    /**
     * Shared by every upload; set to null by release.
     */
    private EventQueue queue = new EventQueue();

    /**
     * The event that stands for the running session. It is ENTER while waiting for the server,
     * TIMING once entered, QUIT after a bind switch, and null when there is no session or after a
     * 400 or 200 error.
     */
    private GameEvent currentEvent;

    private AasRoleInfo roleInfo;

    /**
     * Guards setListener so the queue is initialized at most once until release resets it.
     */
    private boolean started;

    private AasEventListener listener;

    /**
     * Last non-empty channel seen, from setChannel or from an entered role; it is put into QUERY
     * and CHECK_QUERY events.
     */
    private String channel;

    /**
     * Runs the task synchronously on the caller's thread; the only check is for a null task.
     */
    private void runSafely(Runnable r) {
        if (r != null) {
            r.run();
        }
    }

    /**
     * Only QUIT, TIMING and ENTER events can match. A match also needs the same aid and roleId as
     * the stored role: a TIMING event with aid 5 and roleId "r1" matches a role with aid 5 and
     * "r1", while any QUERY or CHECK event returns false.
     */
    private boolean isCurrentRole(GameEvent event) {
        if (event == null) {
            return false;
        }
        if (this.roleInfo == null) {
            return false;
        }
        if (event.type == EventType.QUIT || event.type == EventType.TIMING || event.type == EventType.ENTER) {
            return event.aid == this.roleInfo.aid && TextUtils.equals(event.roleId, this.roleInfo.roleId);
        }
        return false;
    }

    /**
     * Replays enter with the stored role. If that role is null, enter only stops the timer and
     * stores null.
     */
    void reenter() {
        enter(roleInfo);
    }

    @Override
    public void onTick(int duration, long timeStamp) {
        Logger2.log("onDot >>> current queue is:" + (queue == null ? "empty" : queue.toString()));
        if (currentEvent == null) {
            return;
        }
        if (currentEvent.type == EventType.TIMING) {
            Logger2.log("onDot >>> call and process " + duration + " " + timeStamp, currentEvent, queue);
            currentEvent.setOnlineTime(timeStamp);
            queue.offerEvent(currentEvent.copy());
        }
    }

    /**
     * The timer is stopped first even when there is no session, so a quit always halts timing.
     * removeFromCache forgets the role only when the current event belongs to it.
     */
    public void quit(final int option, boolean removeFromCache) {
        Logger2.log("quit >>> call " + option, currentEvent, roleInfo);
        long foregroundElapsed = DotTimer.getInstance().stop();
        if (currentEvent == null) {
            return;
        }
        if (currentEvent.type == EventType.TIMING || currentEvent.type == EventType.ENTER) {
            if (removeFromCache && isCurrentRole(currentEvent)) {
                Logger2.log("clear current role in aas");
                roleInfo = null;
            }
            currentEvent.setOnlineTime(foregroundElapsed);
            runSafely(new Runnable() {
                @Override
                public void run() {
                    // A TIMING event is turned into QUIT in place and keeps its elapsed time. An
                    // ENTER the server has not confirmed becomes a new QUIT with zero online time,
                    // since no timing had started.
                    if (currentEvent.type == EventType.TIMING) {
                        currentEvent.type = EventType.QUIT;
                    } else {
                        currentEvent = new GameEvent(EventType.QUIT, currentEvent);
                        currentEvent.setOnlineTime(0);
                    }
                    currentEvent.setQuitReason(option);
                    queue.uploadEvent(currentEvent.copy(), new AntiExecutor.ExecuteCallback() {
                        @Override
                        public void onSuccess(GameEvent event, AasResult result) {
                            Logger2.log("quit >>> onFinish", event, result);
                        }

                        @Override
                        public boolean onError(GameEvent event, int code, String msg, int retry) {
                            return handleError(event, code, msg);
                        }
                    });
                    // Clearing currentEvent ends the session, so later ticks and reportTiming
                    // calls return without doing anything.
                    currentEvent = null;
                }
            });
        }
    }

    /**
     * Acts only while a TIMING event is current. It uses the caller's timeStamp as both the
     * timer's elapsed value and the uploaded online time, instead of the value returned by stop().
     */
    void startTiming(final long timeStamp) {
        if (currentEvent != null && currentEvent.type == EventType.TIMING) {
            runSafely(new Runnable() {
                @Override
                public void run() {
                    //停止计时,并上报
                    DotTimer.getInstance().stop();
                    DotTimer.getInstance().setElapsed(timeStamp);
                    currentEvent.setOnlineTime(timeStamp);

                    queue.uploadEvent(currentEvent.copy(), new AntiExecutor.ExecuteCallback() {
                        @Override
                        public void onSuccess(GameEvent event, final AasResult result) {
                            Logger2.log("timing >>> onFinish", new Object[]{result});
                            // The result is applied only if a current event still exists and the
                            // uploaded event is a TIMING event of the current role. The server's
                            // roleEnterSN then goes onto whichever TIMING event is current by that
                            // time, and the timer is extended by the granted duration.
                            if (result != null && currentEvent != null && isCurrentRole(event) && event.type == EventType.TIMING) {
                                currentEvent.setRoleEnterSN(((AasSuccessResult) result).roleEnterSN);
                                AasSuccessResult successResult = (AasSuccessResult) result;
                                DotTimer.getInstance().extendDuration(successResult.duration);
                                listener.onTimingSuccess(event, successResult);
                            }
                        }

                        @Override
                        public boolean onError(GameEvent event, int code, String msg, int retry) {
                            return handleError(event, code, msg);
                        }
                    });

                    //创建新的计时事件
                    GameEvent timeEvent = new GameEvent(EventType.TIMING, currentEvent);
                    timeEvent.setOnlineTime(0);
                    queue.offerEvent(timeEvent);
                    currentEvent = timeEvent;
                    //继续计时
                    DotTimer.getInstance().restart();
                }
            });
        }
    }

    public void setListener(AasEventListener listener) {
        if (started) {
            return;
        }
        // started is set before initQueue, so a second call returns early even while the first is
        // still initializing.
        started = true;
        this.listener = listener;
        queue.initQueue(new AntiExecutor.ExecuteCallback() {
            @Override
            public void onSuccess(GameEvent event, AasResult result) {

            }

            @Override
            public boolean onError(GameEvent event, int code, String msg, int retry) {
                return handleError(event, code, msg);
            }
        });
    }

    public void enter(final AasRoleInfo info) {
        Logger2.log("enter >>> call", new Object[]{info});
        // The timer is stopped and the role stored before the active check, so a null or inactive
        // role stops timing and replaces roleInfo. In that case the method returns with
        // currentEvent untouched.
        long foregroundElapsed = DotTimer.getInstance().stop();
        this.roleInfo = info;
        if (roleInfo != null && !TextUtils.isEmpty(roleInfo.channel)) {
            channel = roleInfo.channel;
        }
        if (roleInfo == null || !roleInfo.aasActive) {
            return;
        }
        // A running TIMING session is closed as QUIT with the elapsed time and only queued, not
        // uploaded at once, before the new role's ENTER is sent.
        if (currentEvent != null && currentEvent.type == EventType.TIMING) {
            currentEvent.type = EventType.QUIT;
            currentEvent.setOnlineTime(foregroundElapsed);
            queue.offerEvent(currentEvent.copy());
        }
        currentEvent = null;
        runSafely(new Runnable() {
            @Override
            public void run() {
                currentEvent = new GameEvent(EventType.ENTER, info);
                queue.uploadEvent(currentEvent.copy(), new AntiExecutor.ExecuteCallback() {
                    @Override
                    public void onSuccess(GameEvent event, final AasResult result) {
                        Logger2.log("enter >>> onFinish", new Object[]{result});
                        //角色更新, 过滤其中一些回调
                        if (result != null) {
                            // Ignored if the role changed while ENTER was in flight. Otherwise the
                            // role takes the server's real-name status, and a TIMING event with
                            // the server's roleEnterSN and timestamp becomes current, is queued,
                            // and is announced.
                            if (isCurrentRole(event) && event.type == EventType.ENTER) {
                                AasSuccessResult successResult = (AasSuccessResult) result;
                                roleInfo.realnameStatus = successResult.realnameStatus;
                                currentEvent = new GameEvent(EventType.TIMING, event);
                                currentEvent.setRoleEnterSN(successResult.roleEnterSN);
                                currentEvent.setTimeStamp(successResult.timeStamp);
                                queue.offerEvent(currentEvent.copy());
                                listener.onEnterSuccess(currentEvent, successResult);
                            }
                        }
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String msg, int retry) {
                        // Errors of events other than ENTER are not handled by this callback and
                        // return false.
                        if (event.type != EventType.ENTER) {
                            return false;
                        }
                        return handleError(event, code, msg);
                    }
                });
            }
        });
    }

    /**
     * The CHECK event is uploaded directly, not through runSafely. The callback's first argument
     * is false on success and true on error; on error the retry count goes in the status position.
     */
    public void checkRealname(final AasRoleInfo info, final RealnameCallback2 callback) {
        Logger2.log("check >>> call", new Object[]{info});
        GameEvent event = new GameEvent(EventType.CHECK, info);
        queue.uploadEvent(event, new AntiExecutor.ExecuteCallback() {
            @Override
            public void onSuccess(GameEvent event, AasResult result) {
                Logger2.log("check >>> onFinish", new Object[]{result});
                AasSuccessResult successResult = (AasSuccessResult) result;
                callback.onResult(false, successResult.code, successResult.realnameStatus, successResult.message);
            }

            @Override
            public boolean onError(GameEvent event, int code, String msg, int retry) {
                callback.onResult(true, code, retry, msg);
                // The error has already been reported through the callback, so it never reaches
                // handleError.
                return true;
            }
        });
    }

    public void setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
        }
    }

    public void queryRealnameStatus(final String sdkUid, final String sn, final String realname, final String age, final String sign, final AntiExecutor.ExecuteCallback executeCallback) {
        Logger2.log("syncRealnameStatus >>> call", sdkUid, sn, realname);
        runSafely(new Runnable() {
            @Override
            public void run() {
                // The QUERY event is built with sdkUid, sn, realname, channel, age and sign in
                // that order, using the channel current at call time.
                queue.uploadEvent(new GameEvent(EventType.QUERY, sdkUid, sn, realname, channel, age, sign), executeCallback);
            }
        });
    }

    public void syncRoleStatusOnBind(final String sdkUid, final boolean isRealNameVerified, final int isAAS, final boolean isSDKInit, final String loginSn) {
        Logger2.log("syncGameRoleStatusOnBind >>> call", new Object[]{sdkUid});

        // Stopped before the null checks, so timing halts even when there is no session to report.
        final long foregroundElapsed = DotTimer.getInstance().stop();

        if (currentEvent == null || roleInfo == null) {
            return;
        }
        runSafely(new Runnable() {
            @Override
            public void run() {
                // Locks on the class object, so this block runs one at a time across all
                // instances.
                synchronized (AasEventManager.class) {
                    //同一个用户信息不会，重复上报
                    if (currentEvent.sdkUid.equals(sdkUid)) {
                        return;
                    }
                    if (currentEvent.type == EventType.TIMING) {
                        currentEvent.type = EventType.QUIT;
                        currentEvent.onlineTime = foregroundElapsed;
                    } else {
                        currentEvent = new GameEvent(EventType.QUIT, currentEvent);
                        currentEvent.setOnlineTime(0);
                    }
                    // Quit reason 4 marks the quit caused by this bind sync, unlike quit(), which
                    // takes its reason from the caller.
                    currentEvent.setQuitReason(4);
                    queue.uploadEvent(currentEvent.copy(), new AntiExecutor.ExecuteCallback() {
                        @Override
                        public void onSuccess(GameEvent event, AasResult result) {
                            Logger2.log("syncGameRoleStatusOnBind#quit >>> onFinish", event, result);
                            // The QUERY for the new uid is sent only after the QUIT upload
                            // succeeds, so the server sees the old role leave before the status is
                            // queried.
                            queue.uploadEvent(new GameEvent(EventType.QUERY, roleInfo.accountId, sdkUid, roleInfo.realname, channel, loginSn, roleInfo.sign),
                                    new AntiExecutor.ExecuteCallback() {
                                        @Override
                                        public void onSuccess(GameEvent event, final AasResult result) {
                                            Logger2.log("syncGameRoleStatusOnBind#query >>> onFinish", event, result);
                                            //防止查询期间, 角色已经更新, 此处过滤其中一些回调
                                            if (isEnterPending() || currentEvent.sdkUid.equals(sdkUid)) {
                                                return;
                                            }
                                            // The stored role is updated in place with the new uid
                                            // and flags before the listener is told, so later
                                            // checks such as isPlayable see the new account.
                                            roleInfo.sdkUid = sdkUid;
                                            roleInfo.realnameVerified = isRealNameVerified;
                                            roleInfo.aasStatus = isAAS;
                                            roleInfo.aasActive = isSDKInit;
                                            listener.onQuerySuccess(event, result);
                                        }

                                        @Override
                                        public boolean onError(GameEvent event, int code, String msg, int retry) {
                                            return handleError(event, code, msg);
                                        }
                                    });
                        }

                        @Override
                        public boolean onError(GameEvent event, int code, String msg, int retry) {
                            return handleError(event, code, msg);
                        }
                    });
                }
            }
        });
    }


    /**
     * Returns false for a null event, and for any code other than 400 when there is no current
     * event or the event is not relevant to it. In every other case it returns true after
     * notifying the listener.
     */
    public boolean handleError(GameEvent event, int code, String msg) {
        if (event == null) {
            return false;
        }

        if (400 != code && (currentEvent == null || !currentEvent.isRelevant(event))) {
            return false;
        }

        // Every code except 200 zeroes the role's left time, while 200 marks anti-addiction
        // inactive for the role.
        if (roleInfo != null) {
            if (code != 200) {
                roleInfo.leftTime = 0;
            } else {
                roleInfo.aasActive = false;
            }
        }

        switch (code) {
            // 400 resets everything: the session and queue are cleared, and the failing event's
            // JSON goes to onResetData. onAASError follows only if the role is still active, which
            // the step above did not change for 400.
            case 400:
                currentEvent = null;
                // 清空事件队列
                queue.clearQueue();
                String exception = event.toJson();
                Logger2.log("Reset Event Queue!!!");
                if (listener != null) {
                    listener.onResetData(exception);
                }
                if (listener != null && roleInfo != null && roleInfo.aasActive) {
                    listener.onAASError(event, AasErrorType.NORMAL, msg);
                }
                break;

            // The role was already made inactive above, and the session and queue are cleared
            // before STOP_AAS is reported.
            case 200:
                currentEvent = null;
                // 清空事件队列
                queue.clearQueue();
                if (listener != null) {
                    listener.onAASError(event, AasErrorType.STOP_AAS, msg);
                }
                break;

            // Each of these codes maps to TIME_OUT_FOR_AAS; for example, 403 reports a timeout
            // while the session and queue stay as they are.
            case 401:
            case 403:
            case 404:
            case 405:
            case 406:
            case 420:
                if (listener != null) {
                    listener.onAASError(event, AasErrorType.TIME_OUT_FOR_AAS, msg);
                }
                break;

            case 402:
                if (listener != null) {
                    listener.onAASError(event, AasErrorType.FORCE_REAL_NAME, msg);
                }
                break;

            case 100:
                if (listener != null) {
                    listener.onAASError(event, AasErrorType.USER_LOGOUT, msg);
                }
                break;

            // Any code not listed, such as 500, is reported as NORMAL without clearing state.
            default:
                if (listener != null) {
                    listener.onAASError(event, AasErrorType.NORMAL, msg);
                }
                break;
        }

        return true;
    }

    /**
     * Applies only when the stored role's sdkUid matches, and then returns true. leftTime is set
     * to -1 along with the three flags.
     */
    public boolean updateRoleStatus(String roleLoginInfo, boolean isRealnameVerified, boolean isAASActive, int isStopWork) {
        if (roleInfo != null && TextUtils.equals(roleInfo.sdkUid, roleLoginInfo)) {
            roleInfo.aasActive = isAASActive;
            roleInfo.realnameVerified = isRealnameVerified;
            roleInfo.aasStatus = isStopWork;
            roleInfo.leftTime = -1;
            return true;
        } else {
            return false;
        }
    }

    public void checkRealnameStatus(final String sdkUid, final String age, final String realname, final String sign, final String sn, final AntiExecutor.ExecuteCallback executeCallback) {
        Logger2.log("checkRealnameStatus >>> call", sdkUid, age, realname);
        runSafely(new Runnable() {
            @Override
            public void run() {
                // The CHECK_QUERY constructor takes sdkUid, age, realname, channel, sign and sn in
                // that order, which differs from the QUERY order.
                queue.uploadEvent(new GameEvent(EventType.CHECK_QUERY, sdkUid, age, realname, channel, sign, sn), executeCallback);
            }
        });
    }

    boolean isEnterPending() {
        return currentEvent != null && currentEvent.type == EventType.ENTER;
    }

    /**
     * Returns false only when the uid and all three flags equal the stored role's. An empty uid or
     * no stored role always counts as changed; for example, the same uid with a different
     * isStopWork returns true.
     */
    public boolean isRoleChanged(String roleLoginInfo, boolean isRealnameVerified, boolean isAASActive, int isStopWork) {
        if (TextUtils.isEmpty(roleLoginInfo)) {
            return true;
        }
        if (roleInfo == null) {
            return true;
        }
        if (TextUtils.equals(roleLoginInfo, roleInfo.sdkUid) && isAASActive == roleInfo.aasActive
                && isRealnameVerified == roleInfo.realnameVerified && isStopWork == roleInfo.aasStatus) {
            return false;
        }
        return true;
    }

    public void reportTiming() {
        Logger2.log("timing >>> call");

        // A non-empty roleEnterSN is required. enter's success sets it on the TIMING event, so
        // reports wait until the server has confirmed the entry.
        if (currentEvent == null || TextUtils.isEmpty(currentEvent.roleEnterSN)) {

            return;
        }

        runSafely(new Runnable() {
            @Override
            public void run() {
                //停止计时,并上报
                long foregroundElapsed = DotTimer.getInstance().stop();
                // Unlike startTiming, the uploaded online time here is the foreground time
                // measured since the timer last started.
                currentEvent.setOnlineTime(foregroundElapsed);

                queue.uploadEvent(currentEvent.copy(), new AntiExecutor.ExecuteCallback() {
                    @Override
                    public void onSuccess(GameEvent event, final AasResult result) {
                        Logger2.log("timing >>> onFinish", new Object[]{result});
                        //防止上报期间, 角色已经更新, 此处过滤其中一些回调
                        if (result != null && currentEvent != null && isCurrentRole(event) && event.type == EventType.TIMING) {
                            currentEvent.setRoleEnterSN(((AasSuccessResult) result).roleEnterSN);
                            AasSuccessResult successResult = (AasSuccessResult) result;
                            DotTimer.getInstance().extendDuration(successResult.duration);
                            listener.onTimingSuccess(event, successResult);
                        }
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String msg, int retry) {
                        return handleError(event, code, msg);
                    }
                });

                //创建新的计时事件
                GameEvent timeEvent = new GameEvent(EventType.TIMING, currentEvent);
                // The current event is replaced by a fresh zero-time TIMING event, so each report
                // covers only its own interval.
                timeEvent.setOnlineTime(0);
                queue.offerEvent(timeEvent);
                currentEvent = timeEvent;
                //继续计时
                DotTimer.getInstance().restart();
            }
        });
    }

    public void queryRoleStatus() {
        Logger2.log("onQuery >>> call");

        runSafely(new Runnable() {
            @Override
            public void run() {
                Logger2.log("onQuery >>> init done, ready to execute");
                // Built from the stored role, which may be null. On success any non-null result
                // goes to the listener without checking whether the role has changed.
                GameEvent requestEvent = new GameEvent(EventType.QUERY, roleInfo);
                queue.uploadEvent(requestEvent, new AntiExecutor.ExecuteCallback() {
                    @Override
                    public void onSuccess(GameEvent event, final AasResult result) {
                        Logger2.log("onQuery >>> onFinish", new Object[]{result});

                        if (result == null) {
                            return;
                        }
                        listener.onQuerySuccess(event, result);
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String msg, int retry) {
                        return handleError(event, code, msg);
                    }
                });
            }
        });
    }

    /**
     * Returns data only for an active role with a non-negative time. It prefers the role's own
     * leftTime when hasLeftTime() holds and otherwise uses the timer's remaining seconds; for
     * example, 120 remaining seconds give {leftTime=120, isRealname=...}. A negative value gives
     * null.
     */
    synchronized HashMap<String,Object> buildLeftTimeInfo() {
        if (roleInfo != null && roleInfo.aasActive) {
            long timeLeft;
            if(roleInfo.hasLeftTime()) {
                timeLeft = roleInfo.leftTime;
            } else {
                timeLeft = DotTimer.getInstance().getRemainingSeconds();
            }

            if (timeLeft >= 0L) {
                HashMap<String,Object> info = new HashMap<>();
                info.put("leftTime",timeLeft);
                info.put("isRealname",roleInfo.realnameVerified);


                return info;
            }
        }
        return null;
    }

    public boolean isRealnameVerified(){
        // With no stored role this returns true, so callers treat the absence of a role as
        // verified.
        return  roleInfo==null || roleInfo.realnameVerified ;
    }

    /**
     * Resets and then drops the queue, clears the role and session, and unsets the listener.
     * started is set back to false so setListener can pass its guard again.
     */
    void release() {
        queue.reset();
        queue = null;
        clearRole();
        listener = null;
        started = false;

    }


    void clearRole() {
        roleInfo = null;
        currentEvent = null;
    }

    public boolean isPlayable() {
        if (roleInfo == null) {
            return false;
        }
        // Needs a stored role that is both real-name verified and anti-addiction active; with no
        // role it returns false.
        return roleInfo.realnameVerified && roleInfo.aasActive;
    }


    public boolean isRestrictedMode() {
        // Restricted only when a role is stored and its aasStatus equals 3.
        return roleInfo != null && roleInfo.aasStatus == 3;
    }

    /**
     * Categories chosen by handleError from the server code and passed to onAASError.
     */
    public enum AasErrorType {
        USER_LOGOUT,
        STOP_AAS,
        NORMAL,
        FORCE_REAL_NAME,
        TIME_OUT_FOR_AAS,
    }

    /**
     * Receives upload outcomes. Success callbacks come from enter, timing, query and bind sync,
     * while resets and errors come from handleError.
     */
    public interface AasEventListener {

        void onQuerySuccess(final GameEvent event, AasResult result);

        void onTimingSuccess(final GameEvent event, AasSuccessResult result);

        void onEnterSuccess(final GameEvent event, AasSuccessResult result);

        void onAASError(GameEvent event, AasErrorType type, String msg);

        void onResetData(String eventJson);
    }

}
