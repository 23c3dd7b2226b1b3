/*
 * Runs one download job made of many file items: the constructor parses the JSON into a BaseModel
 * and one ItemTask per DownFile, check() validates parameters, and start() checks the network,
 * fetches config and sends a head request per item. Once every head request reports done,
 * taskContinue() runs the local file check, mirror distribution and range merging, then starts all
 * items. In append mode the job starts empty and appendTask() adds items that are each
 * head-checked and started on their own, onSegmentEnd() folds their bytes into report counters,
 * and appendStop() or appendCancel() ends the job. All item events go through one
 * StatePlusCallback into a CallbackAdapter, and taskDone() records elapsed time, reports the end
 * and notifies the TaskDoneCallback.
 */
package com.dev.downloader.task;

import android.text.TextUtils;

import com.dev.downloader.adapter.CallbackAdapter;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.callback.HeadDoneCallback;
import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.callback.TaskDoneCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.Via;
import com.dev.downloader.interceptor.OrbitClientDns;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.model.OrbitId;
import com.dev.downloader.model.RamLimitCount;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.SessionId;
import com.dev.downloader.model.SpeedStatistics;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.EdgeComboMerger;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.MultiRangeClientMerger3;
import com.dev.downloader.utils.OrderGenerator;
import com.dev.downloader.utils.PlMirrorDistribution4;
import com.dev.downloader.utils.TimeRecordUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class GroupTask
{
    private static final String TAG = "GroupTask";

    private final LocalFileCheckTask fileCheckTask;
    private final DoneProcessTask doneProcessTask;
    private final ExceptionCancelTask exceptionCancelTask;

    private boolean firstAppend = true;
    private final DownloadJobCallback jobCallback;
    private final StatePlusCallback stateCallback;

    private TaskDoneCallback taskDoneCallback;

    public ReportInfo reportInfo;

    public float speed;
    public final AtomicInteger finishCnt = new AtomicInteger(0);
    public final AtomicInteger sucCnt = new AtomicInteger(0); //success count
    public final AtomicInteger failCnt = new AtomicInteger(0); //fail count
    public int segmentCnt = 0;
    public String error = "";
    /**
     * Job state sentinel: -100 until the first onJobStart() call, which sets it to -1 so that
     * start is reported once.
     */
    public int state = -100;
    public long appendedSized;
    public long timeConsumed = 0;

    public BaseModel base;
    public RamLimitCount ramLimit;
    public List<ItemTask> itemTasks;
    public long callbackBytes = 0; //bytes read by appended tasks, unchecked ones counted at 95%
    public long normalizedBytes = 0; //bytes read by appended tasks in state 0

    public SessionId sessionId;
    public OrbitId orbitId;
    /**
     * Each new group takes the next value from the shared OrderGenerator counter, so later-created
     * groups get higher numbers.
     */
    public int order = OrderGenerator.incrementAndGet();
    public ConcurrentLinkedQueue<ItemTask> appendedItemTasks; //instead of itemTasks, this queue will be cleared when the segment finish

    public GroupTask(JSONObject jsonObject, DownloadJobCallback callback)
    {
        sessionId = SessionId.newInstance();
        orbitId = OrbitId.newInstance(sessionId);
        base = BaseModel.newInstance(jsonObject);
        jobCallback = callback;
        fileCheckTask = new LocalFileCheckTask();

        List<DownFile> downFiles = DownFile.newInstances(base, jsonObject);
        // The callback must exist before the ItemTasks below, because each one is given it, and
        // the done and exception helpers also share this same instance.
        stateCallback = newCallback();
        itemTasks = new LinkedList<>();

        if (base.appendmode)
        {
            // The queue exists only in append mode, so the append methods that iterate it depend
            // on base.appendmode being set.
            appendedItemTasks = new ConcurrentLinkedQueue<>(); //init
        }

        if (!downFiles.isEmpty())
        {
            for (DownFile downFile : downFiles)
            {
                ItemTask itemTask = new ItemTask(downFile, this);
                itemTask.setCallback(stateCallback);

                itemTasks.add(itemTask);
            }
        }
        doneProcessTask = new DoneProcessTask(this, stateCallback);
        exceptionCancelTask = new ExceptionCancelTask(this, stateCallback);

        reportInfo = ReportInfo.newInstance(this, jsonObject);

        if (base.logopen)
        {
            LogUtil.setLFOpen();
        }
    }

    public void setTaskDoneCallback(TaskDoneCallback callback)
    {
        taskDoneCallback = callback;
    }

    public ErrorState check(boolean fail)
    {
        // Local ErrorState that hides the int field state; it stays InvalidParams unless the RAM
        // limit check replaces it.
        ErrorState state = ErrorState.InvalidParams;
        boolean valid = true;
        // Append mode and a non-empty initial list exclude each other: append jobs must start
        // empty, while normal jobs need at least one item.
        if (base.appendmode && itemTasks != null && itemTasks.size() > 0)
        {
            error = "append mode must not have tasks";
            valid = false;
            LogUtil.e(TAG, error);
        }
        else if(!base.appendmode && (itemTasks == null || itemTasks.size() <= 0))
        {
            error = "invalid downfile or downlist";
            valid = false;
            LogUtil.e(TAG, error);
        }

        // With no items, as in append mode, minSize stays at Long.MAX_VALUE and is logged that
        // way.
        long totalSize = 0, maxSize = 0, minSize = Long.MAX_VALUE; //bytes
        if (valid)
        {
            HashSet<String> idset = new HashSet<>();
            base.print();
            if (itemTasks != null && itemTasks.size() > 0)
            {
                for (ItemTask task : itemTasks)
                {
                    DownFile downFile = task.downFile;
                    error = downFile.check();
                    String id = downFile.simpleHash();
                    // A repeated hash only logs a warning; the duplicate item is still kept and
                    // counted in the sizes.
                    if (idset.contains(id))
                    {
                        LogUtil.w(TAG, "It may contain identical tasks: " + downFile);
                    }
                    // error holds the latest item's check result, so the loop stops at the first
                    // item whose check returns a non-empty message.
                    valid = TextUtils.isEmpty(error);
                    if (!valid) break;

                    idset.add(id);
                    long size = downFile.size();
                    totalSize += size;
                    minSize = Math.min(minSize, size);
                    maxSize = Math.max(maxSize, size);
                }
            }
            idset.clear();
        }

        if (valid)
        {
            if (!TextUtils.isEmpty(base.dltFilelist))
            {
                // The count must be positive and count minus offset may not exceed the item count;
                // for example count 10, offset 2 with 5 items gives 8 > 5 and fails.
                if (base.dltCount <= 0 || base.dltCount - base.dltOffset > itemTasks.size())
                {
                    error = "invalid [count] in downlist";
                    LogUtil.e(TAG, error);
                }
                if (base.dltOffset < 0)
                {
                    error = "invalid [offset] in downlist";
                    LogUtil.e(TAG, error);
                }
                if (!base.dltValid)
                {
                    error = "invalid [count] or [offset] in downlist";
                    LogUtil.e(TAG, error);
                }
            }

            if(TextUtils.isEmpty(base.projectid))
            {
                error = "invalid param [projectid], [projectid] is required";
                LogUtil.e(TAG, error);
            }

            if(TextUtils.isEmpty(base.downloadid))
            {
                error = "invalid param [downloadid], [downloadid] is required";
                LogUtil.e(TAG, error);
            }

            if(base.priority < 1 || base.priority > 9)
            {
                error = "invalid param [priority]: " + (int) base.priority + ", which should be [1,9]";
                LogUtil.e(TAG, error);
            }

            if(TextUtils.isEmpty(base.getType()) || base.invalidInitType)
            {
                error = "invalid param [type], [type] is required and [type] must be one of patch/list/other";
                LogUtil.e(TAG, error);
            }

            // RAM mode conflicts with every finish-filtering option; the RAM limit is only checked
            // when none of them is set, and ramLimit stays null otherwise.
            if(base.rammode)
            {
                if (!base.callbackFinishFilter && base.callbackFinishCount <= 0 && base.callbackFinishInterval <= 0)
                {
                    ramLimit = new RamLimitCount(this);
                    if (!ramLimit.check())
                    {
                        error = "ram limit [" + base.ramlimit + "] exceed";
                        state = ErrorState.InternalMemoryNotEnoughForJob;
                        LogUtil.e(TAG, error);
                    }
                }
                else
                {
                    error = "invalid param, [rammode] cannot be used with [callback_finish_filter] or [callback_finish_count] or [callback_finish_interval]";
                    LogUtil.e(TAG, error);
                }
            }

            // Each failing rule overwrites error, so when several rules fail only the last message
            // is kept, but any one makes the job invalid.
            valid = TextUtils.isEmpty(error);
        }

        if (!valid)
        {
            // With fail set, an invalid job is finished at once with the chosen state and torn
            // down through taskDone(); otherwise the caller only gets the state back.
            if (fail)
            {
                if (stateCallback != null) stateCallback.callbackAdapter.cbFinish(null, state);
                taskDone();
            }
        }
        else
        {
            // The average is guarded so an empty list logs 0 and does not divide by zero.
            LogUtil.i(TAG, "Downfile Count=" + itemTasks.size() + " Bytes=" + totalSize + " MinBytes=" + minSize + " MaxBytes=" + maxSize + " AvgBytes=" + (itemTasks.size() <= 0 ? 0 : totalSize / itemTasks.size()));
        }

        return valid ? ErrorState.Ready : state;
    }

    /**
     * Reports a failed finish with no item through the adapter but, unlike check(fail), does not
     * call taskDone().
     */
    public void checkFail(String error, ErrorState state)
    {
        this.error = error;
        if (stateCallback != null) stateCallback.callbackAdapter.cbFinish(null, state);
    }

    public void checkFail(String error)
    {
        checkFail(error, ErrorState.InvalidParams);
    }

    public void start()
    {
        // Three timer marks are set: taskDone() reads the one keyed on this and falls back to TAG,
        // and taskContinue() reads the reportInfo mark as local check time.
        TimeRecordUtil.mark(TAG);
        TimeRecordUtil.mark(this);
        TimeRecordUtil.mark(reportInfo);

        reportInfo.markStartIf();
        Worker.getLoggerInstance().reportOnStart(reportInfo);

        if (stateCallback == null)
        {
            //DO NOTHING
        }
        else
        {
            stateCallback.onJobStart();

            final boolean networkAvailable = ConnectivityUtil.isNetworkAvailable();
            // Without a network, or with wifionly set and no Wi-Fi, the job fails at once with
            // JobFailDoneForNetwork and ends before any config or head request is made.
            if (!networkAvailable || (base.wifionly && !ConnectivityUtil.isWifiAvailable()))
            {
                stateCallback.onNetworkLost();
                stateCallback.callbackAdapter.cbFinish(null, ErrorState.JobFailDoneForNetwork);

                taskDone();
                return;
            }
        }

        OrbitClientDns.instance.setTimeout(base.dnsTimeout);
        TimeRecordUtil.mark(base);
        ConfigModel2 configModel2 = base.fetchConfig();
        if (configModel2 != null)
        {
            // A default config is reported once as CfgFileDownloadFailed, with didStateCallback as
            // the guard, but the job still goes on using it.
            if (configModel2.useDefault && !configModel2.didStateCallback && stateCallback != null)
            {
                configModel2.didStateCallback = true;
                stateCallback.callbackAdapter.cbFinish(null, ErrorState.CfgFileDownloadFailed);
            }
        }
        // Append-mode jobs stop here; their items arrive later through appendTask().
        if (base.appendmode)
        {
            LogUtil.i(TAG, "append mode, no tasks initially");
            return;
        }

        if (stateCallback != null) stateCallback.onLocalCheck();

        if (itemTasks != null && itemTasks.size() > 0)
        {
            HeadDoneCallback headDoneCallback = new HeadDoneCallback()
            {
                private final AtomicInteger cnt = new AtomicInteger(0);
                @Override
                public void onDone()
                {
                    // Head requests finish on their own threads; the atomic counter makes only the
                    // call that brings the count to itemTasks.size() run taskContinue(), so it
                    // runs once.
                    if (cnt.incrementAndGet() == itemTasks.size())
                    {
                        taskContinue();
                    }
                }
            };

            for (ItemTask itemTask : itemTasks)
            {
                itemTask.startHead(headDoneCallback);
            }
        }
    }

    private void taskContinue()
    {
        // If the local file check returns true the method returns here and no item download is
        // started.
        if (fileCheckTask.check(this)) return;

        // Mirror distribution and the two merge passes must finish before any item starts, since
        // startTask() below works on the items as these steps leave them.
        PlMirrorDistribution4.distribute(this);
        MultiRangeClientMerger3.process(this);
        EdgeComboMerger.process(this);

        SpeedStatistics.start(this);

        reportInfo.localCheckTime = (int) TimeRecordUtil.getConsumedMilSec(reportInfo);
        GlobalOptions.print();

        if (stateCallback != null) stateCallback.onRequestStart();

        if (itemTasks != null && itemTasks.size() > 0)
        {
            for (ItemTask itemTask : itemTasks)
            {
                // ramLimit is non-null only when check() ran in RAM mode; otherwise items start
                // with null.
                itemTask.startTask(ramLimit);
            }
        }

        Worker.getLoggerInstance().saveIngReportDelay(reportInfo);
    }

    public void cancel()
    {
        // Cancels the local check, every initial item and every queued appended item, then reports
        // one job-level Cancel and records JobCancel as the report status.
        if (fileCheckTask != null) fileCheckTask.cancel();
        if (itemTasks != null && itemTasks.size() > 0)
        {
            for (ItemTask itemTask : itemTasks)
            {
                itemTask.cancel();
            }
        }

        if (appendedItemTasks != null)
        {
            for (ItemTask itemTask : appendedItemTasks)
            {
                itemTask.cancel();
            }
        }

        if (stateCallback != null) stateCallback.onError(null, ErrorState.Cancel);
        reportInfo.status = ErrorState.JobCancel.code;
    }

    public void appendCancel()
    {
        // Whether anything was queued is read before cancelling, so the reported state is
        // AppendCancel when appended items existed and Cancel_But_No_Downloading when the queue
        // was empty or absent.
        boolean must = (appendedItemTasks != null) && (!appendedItemTasks.isEmpty());
        if (appendedItemTasks != null)
        {
            for (ItemTask itemTask : appendedItemTasks)
            {
                itemTask.cancel();
            }
        }
        if (stateCallback != null) stateCallback.onError(null, must ? ErrorState.AppendCancel : ErrorState.Cancel_But_No_Downloading);
    }

    public void appendStop()
    {
        // An appended item still at -100 or -1 means it has not finished, so the stop becomes a
        // full cancel instead of a finish; this needs append mode, where the queue exists.
        boolean cancel = false;
        for (ItemTask itemTask : appendedItemTasks)
        {
            if (-100 == itemTask.state || -1 == itemTask.state)
            {
                cancel = true;
                break;
            }
        }
        if (cancel)
        {
            cancel();
            return;
        }

        if (stateCallback != null)
        {
            // Any single failed item makes the whole stop report JobFailDone; JobSucDone needs
            // failCnt to be zero.
            if (failCnt.get() > 0)
            {
                stateCallback.callbackAdapter.cbFinish(null, ErrorState.JobFailDone);
            }
            else
            {
                stateCallback.callbackAdapter.cbFinish(null, ErrorState.JobSucDone);
            }
        }

        taskDone();
    }

    public void appendTask(JSONObject jsonObject)
    {
        // Unlike start(), a missing network here only reports NetworkLost for this append call and
        // leaves the job running.
        if(!ConnectivityUtil.isNetworkAvailable() || (base.wifionly && !ConnectivityUtil.isWifiAvailable()))
        {
            if (stateCallback != null) stateCallback.callbackAdapter.cbFinish(null, ErrorState.NetworkLost);
            return;
        }

        // The queue is used as a timer key only the first time, so the mark holds the start of the
        // first append.
        TimeRecordUtil.markIfNotExist(appendedItemTasks);

        List<DownFile> downFiles = DownFile.newInstances(base, jsonObject);
        if (!downFiles.isEmpty())
        {
            for (final DownFile downFile : downFiles)
            {
                String error = downFile.check();
                if (!TextUtils.isEmpty(error))
                {
                    // An invalid file is reported with InvalidParams and skipped; the other files
                    // in the same JSON are still appended.
                    checkFail(error);
                    continue;
                }

                final ItemTask itemTask = new ItemTask(downFile, this);
                itemTask.setCallback(stateCallback);
                itemTask.groupReport = reportInfo;
                appendedItemTasks.add(itemTask);

                HeadDoneCallback headDoneCallback = new HeadDoneCallback()
                {
                    @Override
                    public void onDone()
                    {
                        long size = downFile.size();
                        // The size is added for every appended file after its head request,
                        // including files already on disk.
                        appendedSized += size;

                        //already on disk
                        if (LocalFileCheckTask.checkDl(itemTask.downFile))
                        {
                            itemTask.via = Via.Disk;
                            itemTask.taskAlreadyDone();
                        }
                        else
                        {
                            // The first appended file that needs downloading records the local
                            // check time and sends onRequestStart; later ones skip this through
                            // firstAppend.
                            if (firstAppend)
                            {
                                firstAppend = false;
                                reportInfo.localCheckTime = (int) TimeRecordUtil.getConsumedMilSec(reportInfo);
                                GlobalOptions.print();

                                if (stateCallback != null) stateCallback.onRequestStart();
                            }

                            // Appended items are distributed one at a time and started with no RAM
                            // limit, unlike the batch path in taskContinue().
                            PlMirrorDistribution4.distribute(itemTask);
                            itemTask.startTask(null);
                        }
                    }
                };

                //启动下载任务
                itemTask.startHead(headDoneCallback);
            }

            Worker.getLoggerInstance().saveIngReportDelay(reportInfo);
        }
    }

    public void cancelForNotEnoughSpace()
    {
        cancelForException(ErrorState.JobFailDoneForStorage, ErrorState.SpaceNotEnough);
    }

    public void cancelForNetworkBreak()
    {
        cancelForException(ErrorState.JobFailDoneForNetwork, ErrorState.LinkError);
    }

    /**
     * Both public cancel reasons pass a job-level state and a per-item state to the shared
     * ExceptionCancelTask, for example JobFailDoneForStorage with SpaceNotEnough when storage runs
     * out.
     */
    private void cancelForException(ErrorState jobState, ErrorState taskState)
    {
        exceptionCancelTask.cancelForException(jobState, taskState);
    }

    private StatePlusCallback newCallback()
    {
        return new StatePlusCallback();
    }

    /**
     * Forwards each item and job event to one CallbackAdapter bound to this group and the caller's
     * DownloadJobCallback, and adds the onJobStart guard and the retry count for the report.
     */
    class StatePlusCallback implements StateCallback
    {
        final CallbackAdapter callbackAdapter;

        StatePlusCallback()
        {
            callbackAdapter = new CallbackAdapter(GroupTask.this, jobCallback);
        }

        @Override
        public void onProgress()
        {
            callbackAdapter.onProgress();
        }

        @Override
        public void onFinish(ItemTask itemTask)
        {
            callbackAdapter.onFinish(itemTask);
        }

        @Override
        public void onError(ItemTask itemTask, ErrorState state)
        {
            callbackAdapter.onError(itemTask, state);
        }

        @Override
        public void onJobStart()
        {
            if (-100 == GroupTask.this.state)
            {
                callbackAdapter.onJobStart();
                GroupTask.this.state = -1;
            }
        }

        @Override
        public void onLocalCheck()
        {
            callbackAdapter.onLocalCheck();
        }

        @Override
        public void onRequestStart()
        {
            callbackAdapter.onRequestStart();
        }

        @Override
        public void onNetworkLost()
        {
            callbackAdapter.onNetworkLost();
        }

        @Override
        public void onDownloadRetry(short retryCount)
        {
            callbackAdapter.onDownloadRetry(retryCount);
            // The reported retry count is capped at 2, so a retryCount of 5 is stored as 2.
            reportInfo.dl_retry = (short) Math.min(2, retryCount);
        }

        @Override
        public void onSpaceNotEnough()
        {
            callbackAdapter.onSpaceNotEnough();
        }
    }

    public StatePlusCallback getCallback()
    {
        return stateCallback;
    }

    public void taskDone(ErrorState state)
    {
        doneProcessTask.taskDone(state);
    }

    /**
     * Folds the current appended items into the group counters and empties the queue so the next
     * segment starts fresh.
     */
    void onSegmentEnd()
    {
        LogUtil.i(TAG, "onSegmentEnd");

        reportInfo.appendSegment();
        for (ItemTask itemTask : appendedItemTasks)
        {
            // segmentCnt counts every item not in state 12, while normalizedBytes only adds items
            // in state 0.
            if (12 != itemTask.state)
            {
                ++ segmentCnt;
            }
            if (itemTask.state == 0)
            {
                normalizedBytes += itemTask.bytesRead;
            }
            // Items that did not pass the check count at 95%: 1000 bytes read unchecked adds 950,
            // checked adds 1000.
            callbackBytes += (itemTask.checkSuc ? itemTask.bytesRead : (itemTask.bytesRead * 95L / 100L));
        }
        appendedItemTasks.clear();

        //START SAVE reportInfo
        Worker.getLoggerInstance().saveIngReport(reportInfo);
        Worker.getLoggerInstance().reportOnIngDelay(reportInfo);
    }

    void taskDone()
    {
        // If the mark keyed on this gives no positive time, the older mark keyed on TAG from
        // start() is used.
        if (0 >= (timeConsumed = TimeRecordUtil.getConsumedMilSec(this)))
        {
            timeConsumed = TimeRecordUtil.getConsumedMilSec(TAG);
        }
        TimeRecordUtil.print(base);

        doOnEnd();
        Worker.getLoggerInstance().reportOnEnd(reportInfo);

        // The done callback runs last, after the end report has been sent.
        if(taskDoneCallback != null) taskDoneCallback.onDone();
    }

    private void doOnEnd()
    {
        // Speed statistics and the DNS flag reset only run when initial items exist, so an
        // append-only job skips them.
        if (itemTasks != null && itemTasks.size() > 0)
        {
            long totalSize = 0;
            long transferSize = 0;
            for (ItemTask itemTask : itemTasks)
            {
                totalSize += itemTask.bytesTotal;
                transferSize += itemTask.bytesTransfer;
            }

            // Speed in bytes per second: 5,000,000 bytes over 2500 ms gives 5,000,000 / 2500 ×
            // 1000 = 2,000,000; zero bytes or zero time gives 0.
            speed = 0 != transferSize ? (0 < timeConsumed ? (float)((double)transferSize / timeConsumed * 1000) : 0): 0;
            LogUtil.i(TAG, "Finish Count=" + itemTasks.size() + " Bytes=" + totalSize + " Success=" + sucCnt.get() + " DownBytes=" + transferSize + " DownCost=" + (timeConsumed/1000.0) + " DownSpeed=" + speed);
            SpeedStatistics.stop(this);
            HttpDnsModel2.resetFlag();
        }
    }

    public void appSwitch()
    {
        if (reportInfo != null)
        {
            reportInfo.app_switch = 1;
        }
    }
}
