/*
 * A static entry point that takes JSON commands, runs them on a worker handler thread, and
 * downloads one job group at a time from a priority queue. process reads the method id and routes
 * to the start, cancel, append, option and config methods. start queues a SubStore and sends -201,
 * and the handler then turns the head of the queue into a GroupTask through produce and starts it.
 * When a task finishes it posts -202, which frees its slot and schedules the next entry. The
 * queue, idSet and ingJob are static and are created by init, so init must run before any request.
 */
package com.dev.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dev.downloader.adapter.CancelCallbackAdapter;
import com.dev.downloader.adapter.ConfigFailCallbackAdapter;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.callback.TaskDoneCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.SpeedStatistics;
import com.dev.downloader.model.SubStore;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.ContextRef;
import com.dev.downloader.utils.LifeCycleUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.NetworkTimeoutRetryUtil;
import com.dev.downloader.utils.ReportInitialization;
import com.dev.downloader.utils.SpUtil;
import com.netease.ntunisdk.modules.api.ModulesManager;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.PriorityQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * download manager pre instance access
 */
@SuppressWarnings("unused")
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Cap on running job groups, checked by the -201 case before polling the queue; ingJob gains
     * entries only there, so it holds at most one job.
     */
    private static final int MAX_ING_CNT = 1;

    /**
     * Pending requests not yet turned into jobs, ordered by comparator; it stays null until init
     * runs.
     */
    private static PriorityQueue<SubStore> queue;

    /**
     * Download ids of jobs that passed produce and have not reported done; produce uses it to
     * reject a second request with an id already in use.
     */
    private static HashSet<String> idSet;

    /**
     * Running job groups; energyMode, getAppendedJob and getCurrentSessionId read it to find out
     * what is active.
     */
    private static HashSet<GroupTask> ingJob;

    // higher priority first, then lower order first
    private static final Comparator<SubStore> comparator = new Comparator<SubStore>() {
        @Override
        public int compare(SubStore o1, SubStore o2) {
            // For example, priorities 5 and 3 give 3 - 5 = -2, so the priority 5 entry comes out
            // first; equal priorities with orders 1 and 4 give 1 - 4 = -3, so order 1 comes first.
            int res = o2.priority - o1.priority;
            return res == 0 ? o1.order - o2.order : res;
        }
    };

    /**
     * Guards the one-time setup; it is set only after every setup step below has run.
     */
    private static boolean init = false;

    private static boolean debug = false;

    /**
     * app context should be used here
     *
     * @param context the context of app
     */
    public static void init(Context context) {
        // Same as init(context, false).
        init(context, false);
    }

    /**
     * app context should be used here
     *
     * @param context the context of app
     * @param debug   debug product or not
     */
    @SuppressWarnings("deprecation")
    public static void init(Context context, boolean debug) {
        // Assigned on every call, before the guard, so a repeated init can change debugOpen even
        // though the setup is skipped.
        DownloadManager.debug = debug;
        if (!init) {
            ModulesManager.getInst().init(context);

            // Capacity 5 is only the starting size; the queue grows as entries are added.
            queue = new PriorityQueue<>(5, comparator);

            idSet = new HashSet<>();

            ingJob = new HashSet<>();

            // Routes the client handler's messages to DownloadMessageHandler, so the negative
            // message codes used below reach it; this must happen before any request is sent.
            Worker.registerCallback(Worker.getClientInstance(), new DownloadMessageHandler());

            GlobalOptions.init(context);

            ConnectivityUtil.init(context);

            NetworkTimeoutRetryUtil.getInstance();

            LogUtil.init(context);

            SpUtil.init(context);

            ContextRef.getInstance(context);

            LifeCycleUtil.registerLifeCycle(context);

            SpeedStatistics.init();

            init = true;

            LogUtil.i(TAG, "OrbitSDK Version: 3.4.0_beta3");
            // getExternalFilesDir(null) returns null when shared storage is unavailable, and the
            // log then shows null.
            LogUtil.i(TAG, "base file folder: " + context.getExternalFilesDir(null));

            ReportInitialization.doInitially();
        }
    }

    /**
     * 单任务入口
     *
     * @param json     json string which contains downloadid, size, url, filepath...
     * @param callback callback when task corresponding to the json will run
     */
    public static void process(final String json, final DownloadJobCallback callback) {
        if (!init) {
            LogUtil.e(TAG, "not init");
            return;
        }

        // Parsing and dispatch run later on the client handler thread, so process returns at once.
        // A JSON error only prints a stack trace, and no callback is called.
        Worker.getClientInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.i(TAG, json);
                    JSONObject object = new JSONObject(json);
                    // "methodId" is read first and "methodid" is the fallback; if both are missing
                    // optString yields "", no branch matches, and the request is dropped without a
                    // callback.
                    String methodid = object.optString("methodId", object.optString("methodid"));
                    if ("download".equalsIgnoreCase(methodid)) {
                        start(object, callback);
                    } else if ("downloadcancel".equalsIgnoreCase(methodid)) {
                        cancelActive(callback);
                    } else if ("downloadqueueclear".equalsIgnoreCase(methodid)) {
                        cancelPending(callback);
                    } else if ("downloadcancelall".equalsIgnoreCase(methodid)) {
                        cancelAll(callback);
                    } else if ("downloadinit".equalsIgnoreCase(methodid)) {
                        initConfig(object, callback);
                    } else if ("downloadbound".equalsIgnoreCase(methodid)) {
                        energyMode(object);
                    } else if ("downloadsetoptions".equalsIgnoreCase(methodid)) {
                        setOptions(object);
                    } else if ("downloadgetoptions".equalsIgnoreCase(methodid)
                            || "downloadversion".equalsIgnoreCase(methodid)) {
                        getOptions(object, callback);
                    } else if ("downloadappendstart".equalsIgnoreCase(methodid)) {
                        appendStart(object, callback);
                    } else if ("downloadappendend".equalsIgnoreCase(methodid)) {
                        appendStop(callback);
                    } else if ("downloadappend".equalsIgnoreCase(methodid)) {
                        append(object, callback);
                    } else if ("downloadappendcancel".equalsIgnoreCase(methodid)) {
                        appendCancel(callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 单任务下载
     *
     * @param json     json string which contains downloadid, size, url, filepath...
     * @param callback callback when task corresponding to the json will run
     */
    public static void start(JSONObject json, DownloadJobCallback callback) {
        if (!init) {
            LogUtil.e(TAG, "not init");
            return;
        }
        // After queuing, -201 asks the handler to schedule. If a job is already running, the entry
        // waits until that job's -202 arrives.
        queue.add(new SubStore(json, callback));
        Worker.getClientInstance().sendEmptyMessage(-201);
    }

    private static GroupTask produce(SubStore t) {
        GroupTask job = new GroupTask(t.jsonObject, t.callback);
        // The duplicate check comes before validation. A rejected request is reported through
        // checkFail, and the null result tells the handler to start nothing.
        if (idSet.contains(job.base.downloadid)) {
            job.checkFail("duplicate downloadid: " + job.base.downloadid);
            return null;
        }
        ErrorState check = job.check(false);
        if (ErrorState.Ready != check) {
            job.checkFail(job.error, check);
            return null;
        }
        // The id is recorded only after the job passes check, so rejected requests never block a
        // later one with the same id.
        idSet.add(job.base.downloadid);
        job.setTaskDoneCallback(new TaskDoneCallback() {
            @Override
            public void onDone() {
                // -202 carries the job back to the handler, which removes it from ingJob and
                // schedules the next queued entry; the id is then released for reuse.
                Message msg = Message.obtain(Worker.getClientInstance(),
                        -202, job);
                msg.sendToTarget();
                idSet.remove(job.base.downloadid);
            }
        });
        return job;
    }

    private static void energyMode(JSONObject json) {
        // Only "low", in any letter case, selects low mode; any other value, or a missing "mode",
        // selects high.
        energyMode(json.optString("mode").equalsIgnoreCase("low"));
    }

    /**
     * 更换模式
     *
     * @param low true for low, false for high, related to the max running threads cnt
     * @return true if mode change succeed
     */
    public static boolean energyMode(boolean low) {
        // The mode can't change while any job runs; the call then returns false and leaves the
        // mode as it was.
        if (!ingJob.isEmpty()) {
            LogUtil.e(TAG, "energy mode will not change when has job running");
            return false;
        }
        Worker.changeMode(low);
        return true;
    }

    /**
     * 下载配置表
     *
     * @param json     配置表参数
     * @param callback 配置表下载失败时回调
     */
    public static void initConfig(final JSONObject json, final DownloadJobCallback callback) {
        // Even when called from process, which already runs on the client thread, the fetch is
        // posted again and runs on a later turn. The callback is called only when the fetched
        // config fell back to defaults; a null model or a successful fetch calls nothing.
        Worker.getClientInstance().post(new Runnable() {
            @Override
            public void run() {
                ConfigModel2 configModel2 = ConfigModel2.createAndFetch(json);
                if (configModel2 != null) {
                    if (configModel2.useDefault) {
                        ConfigFailCallbackAdapter.callbackState(callback, ErrorState.CfgFileDownloadFailed);
                    }
                }
            }
        });
    }

    /**
     * 设置全局参数
     *
     * @param json 全局参数
     */
    public static void setOptions(JSONObject json) throws JSONException {
        GlobalOptions.set(json);
    }

    /**
     * 查询全局参数
     *
     * @param callback 接收填入当前参数的json
     */
    public static void getOptions(JSONObject json, DownloadJobCallback callback) throws JSONException {
        // The request object itself is filled with the current options and passed back through
        // onFinish. With a null callback nothing is read.
        if (null != callback) {
            GlobalOptions.get(json);
            callback.onFinish(json);
        }
    }

    /**
     * Every negative message code is handled here on one thread, so the queue and ingJob change in
     * the order messages arrive. Returning false lets the Handler's own handleMessage run as well.
     */
    private static class DownloadMessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -202:
                    GroupTask job = (GroupTask) msg.obj;
                    // There is no break: removing the finished job frees the slot, and the -201
                    // logic below then pulls the next queued entry.
                    ingJob.remove(job);
                    // fall through to schedule the next task
                case -201:
                    if (ingJob.size() >= MAX_ING_CNT) {
                        LogUtil.i(TAG, "max cnt reach");
                    } else {
                        // poll returns the entry with the highest priority and lowest order, or
                        // null when the queue is empty, in which case nothing starts.
                        SubStore store = queue.poll();
                        if (null != store) {
                            job = produce(store);
                            if (null != job) {
                                ingJob.add(job);
                                job.start();
                            }
                            // The store is erased whether or not produce accepted it.
                            store.erase();
                        }
                    }
                    break;
                case -204:
                    boolean waiting = false;
                    // Drains the whole queue and cancels each pending entry. waiting records
                    // whether anything was dropped: JobQueueClear if so, Cancel_But_No_Waiting if
                    // the queue was already empty.
                    while (!queue.isEmpty()) {
                        SubStore peek = queue.poll();
                        if (null != peek) {
                            peek.cancel();
                            waiting = true;
                        }
                    }
                    DownloadJobCallback callback = (DownloadJobCallback) msg.obj;
                    if (waiting) {
                        CancelCallbackAdapter.callbackState(callback, ErrorState.JobQueueClear);
                    } else {
                        CancelCallbackAdapter.callbackState(callback, ErrorState.Cancel_But_No_Waiting);
                    }
                    break;
                case -203:
                    // Cancels running jobs whose state is not -100. Removal goes through the
                    // iterator because removing from the set directly during a for-each would
                    // throw ConcurrentModificationException. A callback is sent only when nothing
                    // was cancelled.
                    Iterator<GroupTask> iterator = ingJob.iterator();
                    boolean cancel = false;
                    while (iterator.hasNext()) {
                        GroupTask job3 = iterator.next();
                        if (-100 != job3.state) {
                            iterator.remove();
                            job3.cancel();
                            cancel = true;
                        }
                    }
                    if (!cancel) {
                        CancelCallbackAdapter.callbackState((DownloadJobCallback) msg.obj, ErrorState.Cancel_But_No_Downloading);
                    }
                    break;
                case -205:
                    // Passes appSwitch to every running job.
                    for (GroupTask groupTask : ingJob) {
                        groupTask.appSwitch();
                    }
                    break;
                case -211:
                    // Adds the request's JSON to the running append-mode job; with none running,
                    // the caller gets Append_But_No_Appending. The store is erased in both cases.
                    SubStore as = (SubStore) msg.obj;
                    GroupTask gt = getAppendedJob();
                    if (gt == null) {
                        CancelCallbackAdapter.callbackState(as.callback, ErrorState.Append_But_No_Appending);
                    } else {
                        gt.appendTask(as.jsonObject);
                    }
                    as.erase();
                    break;
                case -212:
                    SubStore gt0 = (SubStore) msg.obj;
                    GroupTask gt1 = getAppendedJob();
                    // The new append job is refused while any job runs; otherwise the request is
                    // queued through start with appendmode already set by appendStart.
                    if (!ingJob.isEmpty()) {
                        CancelCallbackAdapter.callbackState(gt0.callback, ErrorState.Append_But_Has_Downloading);
                    } else if (gt1 != null) {
                        CancelCallbackAdapter.callbackState(gt0.callback, ErrorState.Append_But_Has_Appending);
                    } else {
                        start(gt0.jsonObject, gt0.callback);
                    }
                    gt0.erase();
                    break;
                case -213:
                    // -213 cancels the append job and -210 below stops it; both report
                    // Stop_But_No_Appending when no append-mode job is running.
                    GroupTask gt3 = getAppendedJob();
                    if (gt3 == null) {
                        CancelCallbackAdapter.callbackState((DownloadJobCallback) msg.obj, ErrorState.Stop_But_No_Appending);
                    } else {
                        gt3.appendCancel();
                    }
                    break;
                case -210:
                    GroupTask gt4 = getAppendedJob();
                    if (gt4 == null) {
                        CancelCallbackAdapter.callbackState((DownloadJobCallback) msg.obj, ErrorState.Stop_But_No_Appending);
                    } else {
                        gt4.appendStop();
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Returns the running job whose base.appendmode is set, or null. Since ingJob holds at most
     * one job, the set's iteration order does not matter.
     */
    private static GroupTask getAppendedJob() {
        for (GroupTask groupTask : ingJob) {
            if (groupTask.base.appendmode) {
                return groupTask;
            }
        }
        return null;
    }

    public static void append(JSONObject json, DownloadJobCallback callback) {
        // The SubStore carries the JSON and the callback together, so the -211 case can reach
        // both; it is erased after use.
        Message.obtain(Worker.getWorkerInstance(), -211, new SubStore(json, callback)).sendToTarget();
    }

    public static void appendStart(JSONObject json, DownloadJobCallback callback) throws JSONException {
        // Marks the caller's object in place before it is queued, so the job built from it is the
        // one getAppendedJob finds.
        json.putOpt("appendmode", true);
        Message.obtain(Worker.getClientInstance(), -212, new SubStore(json, callback)).sendToTarget();
    }

    public static void appendCancel(DownloadJobCallback callback) {
        Message.obtain(Worker.getClientInstance(), -213, callback).sendToTarget();
    }

    public static void appendStop(DownloadJobCallback callback) {
        Message.obtain(Worker.getClientInstance(), -210, callback).sendToTarget();
    }

    /**
     * 取消当前下载任务
     */
    public static void cancelActive(DownloadJobCallback callback) {
        if (!init) {
            LogUtil.e(TAG, "not init");
            return;
        }
        // Cancelling through a message keeps it in order with the scheduling messages and runs it
        // on the handler's thread.
        Message.obtain(Worker.getClientInstance(), -203, callback).sendToTarget();
    }

    /**
     * 取消队列中即将下载的任务
     */
    public static void cancelPending(DownloadJobCallback callback) {
        if (!init) {
            LogUtil.e(TAG, "not init");
            return;
        }
        Worker.getClientInstance().obtainMessage(-204, callback).sendToTarget();
    }

    /**
     * 取消当前下载任务及队列中任务
     */
    public static void cancelAll(DownloadJobCallback callback) {
        // Both messages go to the client handler in this order, so the queue is emptied before the
        // running job is cancelled. The callback may therefore receive two states.
        cancelPending(callback);
        cancelActive(callback);
    }

    /**
     * 当前下载任务的会话id，无则为空串
     */
    public static String getCurrentSessionId() {
        // Before init ingJob is null, and "" is returned. Otherwise the result is the session of
        // the first running job whose state is not -100.
        HashSet<GroupTask> tasks = ingJob;
        if (null == tasks) {
            return "";
        }
        for (GroupTask task : tasks) {
            if (-100 != task.state) {
                return task.sessionId.value();
            }
        }
        return "";
    }

    /**
     * Shows the debug flag from the most recent init call.
     */
    public static boolean debugOpen() {
        return debug;
    }

}
