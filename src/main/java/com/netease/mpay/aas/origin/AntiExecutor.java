/*
 * Runs game events one at a time. execute wraps each event in an ExecuteTask, queues it, and
 * starts it on a single background thread if no task is current. Each task's completion callback
 * reports to the caller and polls the next task, so currentTask and pendingTasks form a chain that
 * advances from those callbacks; both are guarded by the AntiExecutor monitor. After a success, a
 * queued event that relies on a role SN is either filled from the result or, when the result
 * carried no SN, skipped along with the related events after it. After an error, the caller's
 * onError decides whether the chain stops or moves on to the next task.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.model.AasResult;
import com.netease.mpay.aas.origin.model.AasSuccessResult;
import com.netease.mpay.aas.origin.task.ExecuteTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AntiExecutor {
    /**
     * A single worker thread; ordering also depends on submitting only the current task, one at a
     * time.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static AntiExecutor instance = null;

    public interface ExecuteCallback {
        void onSuccess(GameEvent event, AasResult result);

        boolean onError(GameEvent event, int code, String message, int aasErrorCode);
    }

    /**
     * Non-null while a task is running or about to start; null means the next execute call must
     * start the chain.
     */
    ExecuteTask currentTask;
    final ArrayDeque<ExecuteTask> pendingTasks = new ArrayDeque<ExecuteTask>();

    private AntiExecutor() {
    }

    public static AntiExecutor getInstance() {
        synchronized (AntiExecutor.class) {
            if (instance == null) {
                instance = new AntiExecutor();
            }
        }
        return instance;
    }

    /**
     * Starts currentTask, unless its event needs a role SN it lacks. Such a task is reported as a
     * success with a null result, and the method recurses on the next task, so a run of such
     * events is discarded in one call. Callers hold the monitor.
     */
    private void runCurrentTask(ExecuteCallback callback) {
        if (null == currentTask) {
            return;
        }
        GameEvent event = currentTask.getEvent();
        if (null != event && event.isRelyOnRoleSN() && TextUtils.isEmpty(event.roleEnterSN)) {
            Logger2.logArgs("executeIgnoreInvalidEvent : discard invalid event", event);
            if (null != callback) {
                callback.onSuccess(event, null);
            }
            currentTask = pendingTasks.poll();
            runCurrentTask(callback);
        } else {
            executor.execute(currentTask);
        }
    }

    public synchronized void execute(final GameEvent gameEvent, final ExecuteCallback callback) {
        Logger2.logArgs("execute", gameEvent);
        pendingTasks.offer(new ExecuteTask(gameEvent, new ExecuteTask.Callback() {
            @Override
            public void onSuccess(AasResult result) {
                Logger2.logArgs("last task execute success", gameEvent, result);
                if (null != callback) {
                    callback.onSuccess(gameEvent, result);
                }

                // Callbacks run outside the lock: they take the event queue's lock, which clear()
                // callers hold while taking this one.
                ArrayList<GameEvent> skipped = new ArrayList<GameEvent>();
                synchronized (AntiExecutor.this) {
                currentTask = pendingTasks.poll();
                if (null != currentTask) {
                    Logger2.logArgs("execute poll", currentTask);

                    //处理依赖roleEnterSN的事件：结果中roleEnterSN为空时跳过相关事件，否则更新事件
                    GameEvent e = currentTask.getEvent();
                    Logger2.logArgs("execute and check 1", currentTask, e, result);
                    // Only the task right after a success is checked here, and only if it depends
                    // on a role SN, which comes from the just-finished task's result.
                    if (null != e && e.isRelyOnRoleSN()) {
                        if (result instanceof AasSuccessResult) {
                            AasSuccessResult suc = (AasSuccessResult) result;
                            // With no SN in the result, consecutive queued events that are
                            // isRelevant to the finished event are taken off and collected. The
                            // loop stops at the first unrelated event or an empty queue, leaving
                            // that task current. Example: queue [B, C, D] with B and C relevant
                            // gives skipped [B, C] and current D.
                            if (TextUtils.isEmpty(suc.roleEnterSN)) {
                                while (true) {
                                    e = currentTask.getEvent();
                                    if (null == e) {
                                        break;
                                    }
                                    if (!e.isRelevant(gameEvent)) {
                                        break;
                                    }
                                    skipped.add(e);
                                    currentTask = pendingTasks.poll();
                                    Logger2.logArgs("execute and check 2", currentTask, e, result);
                                    if (null == currentTask) {
                                        break;
                                    }
                                }
                            } else {
                                Logger2.logArgs("execute update", currentTask, e, result);
                                // Otherwise the next event takes data from the finished event and
                                // its result before it runs.
                                e.update(gameEvent, suc);
                            }
                        }
                    }
                    Logger2.logArgs("execute added to thread poll", currentTask, e, result);
                    // Null here means the queue ran empty, so the chain stops and the next execute
                    // restarts it.
                    if (null != currentTask) {
                        executor.execute(currentTask);
                    }
                }
                }
                if (null != callback) {
                    // Skipped events are reported as successes with a null result, the same way
                    // runCurrentTask reports discarded ones.
                    for (GameEvent e : skipped) {
                        callback.onSuccess(e, null);
                    }
                }
            }

            @Override
            public void onError(int code, String message, int additionalInfo) {
                // With no callback, errors never stop the queue.
                boolean stop = false;
                if (null != callback) {
                    stop = callback.onError(gameEvent, code, message, additionalInfo);
                }
                synchronized (AntiExecutor.this) {
                // Stopping clears currentTask but leaves pendingTasks queued, so the next execute
                // starts the oldest pending task rather than its own.
                if (stop) {
                    Logger2.log("stop the AntiExecutor queue");
                    currentTask = null;
                } else if (null != pendingTasks) {
                    Logger2.log("skip the error, execute next task : " + message);
                    currentTask = pendingTasks.poll();
                    runCurrentTask(callback);
                }
                }
            }
        }));
        // Starts the chain only when idle; otherwise the new task waits for the current one's
        // callback.
        if (null == currentTask) {
            currentTask = pendingTasks.poll();
            Logger2.logArgs("execute and check 3", currentTask);
            runCurrentTask(callback);
        }
    }

    /**
     * Drops every queued task. A task already on the worker thread still finishes, and its
     * callback then finds an empty queue.
     */
    public synchronized void clear() {
        currentTask = null;
        pendingTasks.clear();
    }
}
