/*
 * Turns download state events into JSON callbacks on a DownloadJobCallback for one GroupTask.
 * Item-level events either go out individually or, when group callbacks are enabled, are collected
 * by a FinishedTaskMerger that later calls back into cbFinish with a batch. Progress events are
 * throttled by a minimum interval and report monotonic progress, speed and elapsed time, and also
 * drive the notification plugin. Job-level events such as start, request start, network loss and
 * final completion all pass through cbFinish with a null item, which first flushes any pending
 * merged items.
 */
package com.dev.downloader.adapter;

import android.text.TextUtils;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.plugin.NotificationProgress;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.TimeRecordUtil;
import com.dev.downloader.utils.Untitles;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackAdapter implements StateCallback {
    private static final String TAG = com.dev.downloader.adapter.CallbackAdapter.class.getSimpleName();
    public GroupTask task; //所属的任务组(一批)
    public DownloadJobCallback callback;               // 回调接口
    private final long progressInterval;               // 进度回调间隔（最小500毫秒）
    private final boolean callbackFinishFilter;        // 任务完成，不需要回调（过滤掉)
    public final int callbackFinishInterval;           // 聚合回调间隔
    public final int callbackFinishCount;              // 聚合回调数量
    private final boolean useGroupCallback;            // 使用聚合回调
    /**
     * Stays null unless group callbacks are enabled, so every use goes through the
     * useGroupCallback flag or a null check.
     */
    private FinishedTaskMerger finishedTaskMerger; // 聚合（已经完成)的单个任务
    private long prePgTime = 0;                   // 上一次 pg 的时间(毫秒）
    private static final long DEFAULT_PROGRESS_INTERVAL = 500; // 进度回调间隔（毫秒）
    private static final long DEFAULT_NL_INTERVAL = 5000;      // 网络丢失回调的间隔（毫秒）
    /**
     * Static, so the network-lost throttle is shared by all adapter instances, not kept per group.
     */
    private static long preNlTime = 0;                         // 上次"网络丢失回调"的时间(毫秒）
    private final JSONObject pgObject;                   // 进度回调的数据
    private long maxConsumedMillis = 0;                  // 已消耗的下载时间（毫秒)
    /**
     * Kept so that reported progress never moves backwards between callbacks.
     */
    private double preProgress = 0.0f;                  // 上一次回调的进度
    private final NotificationProgress npPlugin; // 通知插件
    private final boolean pluginReady;                   // 插件已经成功初始化
    private boolean didRetryCallback = false;            // 已经"下载重试"回调了,一次下载过程只回调一次
    private boolean didSneCallback = false;              // 已经"空间不足"回调了,一次下载过程只回调一次

    public CallbackAdapter(GroupTask task, DownloadJobCallback callback) {
        this.callback = callback;
        this.task = task;
        pgObject = new JSONObject();  // 进度回调数据

        // A configured 200 gives a 500 ms interval and rewrites the config to 500; 0 gives 500 but
        // leaves the config at 0; a negative value stays negative and disables throttled progress
        // in onProgress.
        progressInterval = Math.max(task.base.callbackInterval, DEFAULT_PROGRESS_INTERVAL);  // 回调间隔：按配置，且有最小值限制
        if (task.base.callbackInterval > 0 && progressInterval != task.base.callbackInterval) {
            task.base.callbackInterval = (int) progressInterval;
        }
        callbackFinishFilter = task.base.callbackFinishFilter;
        callbackFinishInterval = task.base.callbackFinishInterval;
        callbackFinishCount = task.base.callbackFinishCount;
        useGroupCallback = task.base.useGroupCallback();
        if (useGroupCallback) {
            finishedTaskMerger = new FinishedTaskMerger(this);
        }

        npPlugin = new NotificationProgress(task.orbitId.value(), progressInterval);
        pluginReady = npPlugin.ready();
    }

    /** 进度回调 */
    @Override
    public void onProgress() {
        // Append mode never sends throttled progress from here.
        if (0 <= task.base.callbackInterval && !task.base.appendmode) {
            long now = System.currentTimeMillis();
            if (0 == prePgTime) {
                prePgTime = now;
            }
            // The first call only records the time, so the first progress callback comes one full
            // interval after progress starts.
            if (now - prePgTime > progressInterval) {
                cbProgress();
                prePgTime = now;
            }
        }
    }

    /** 任务结束的回调 */
    @Override
    public void onFinish(ItemTask task) {
        // Sends a pending progress update first if the interval has passed, then the item result,
        // then tells the group the item is done.
        onProgress();
        cbFinish(task, ErrorState.Success);
        this.task.taskDone(ErrorState.Success);
    }

    @Override
    public void onError(ItemTask task, ErrorState err) {
        onProgress();
        cbFinish(task, err);
        this.task.taskDone(err);
    }

    /** 任务组开始 */
    @Override
    public void onJobStart() {
        if (null != callback) {
            cbFinish(null, ErrorState.JobStart);
        }
    }

    /** 本地检查 */
    @Override
    public void onLocalCheck() {
        if (null != callback) {
            cbFinish(null, ErrorState.LocalCheck);
        }
    }

    /** job 请求开始 */
    @Override
    public void onRequestStart() {
        if (null != callback) {
            cbFinish(null, ErrorState.JobRequestStart);
        }
    }

    /** 网络丢失 */
    @Override
    public void onNetworkLost() {
        if (null != callback) {
            long now = System.currentTimeMillis();
            // At most one network-lost callback per 5 s across all adapters, but the report flag
            // below is set on every call, even without a callback.
            if (now - preNlTime > DEFAULT_NL_INTERVAL) {
                cbFinish(null, ErrorState.NetworkLost);
                preNlTime = now; // 记录网络丢失回调时间
            }
        }
        task.reportInfo.network_lost = 1;
    }

    @Override
    public void onSpaceNotEnough() {
        if (null != callback && !didSneCallback) {
            cbFinish(null, ErrorState.SpaceNotEnoughForJob);
            // Only once per adapter, however many times space runs short.
            didSneCallback = true;
        }
    }

    @Override
    public void onDownloadRetry(short retryCount) {
        if (null != callback && !didRetryCallback) {
            cbFinish(null, ErrorState.DownloadRetry);
            // The retry count is not used; only the first retry is reported.
            didRetryCallback = true;
        }
    }

    /** 回调的下载字节数（文件级.checkSuc的有100%，checkSuc=false 的 只有95%) */
    public long getCallbackBytes() {
        long bytes = 0;
        Collection<ItemTask> tasks = task.base.appendmode ? task.appendedItemTasks : task.itemTasks; // 用于计算的task列表
        for (ItemTask item : tasks) {
            if (0 == item.bytesTotal) {
                continue;
            }
            // An unverified item counts only 95% of its read bytes, for example 1000 read bytes
            // count as 950; items with an unknown total of 0 count nothing.
            bytes += item.checkSuc ? item.bytesRead : item.bytesRead * 95 / 100;
        }

        // Adds the group's own callbackBytes counter on top of the per-item sum.
        return bytes + task.callbackBytes;
    }

    /** 回调的正常字节数（文件级.state=0的字节数) */
    public long getNormalizedBytes() {
        long bytes = 0;
        Collection<ItemTask> tasks = task.base.appendmode ? task.appendedItemTasks : task.itemTasks; // 用于计算的task列表
        for (ItemTask item : tasks) {
            // Only items whose state is 0 contribute.
            if (item.state == 0) {
                bytes += item.bytesRead;
            }
        }
        return bytes + task.normalizedBytes;
    }

    /** 计算下载的字节（只计算一次） */
    private long calculatedSize = 0;

    private void toCalculateSize() {
        if (task.base.appendmode) {
            calculatedSize = task.appendedSized;
        } else {
            // The sum is cached once it is non-zero; if any item has a total of 0 the size is
            // reset to 0 and recomputed on the next call.
            if (0 == calculatedSize) {
                if (null != task.itemTasks && task.itemTasks.size() > 0) {
                    for (ItemTask item : task.itemTasks) {
                        if (0 == item.bytesTotal) {
                            calculatedSize = 0;
                            return;
                        }
                        calculatedSize += item.bytesTotal;
                    }
                }
            }

        }
    }

    /** 处理进度回调 */
    public void cbProgress() {
        if (null != callback) {
            toCalculateSize();
            double progress = 0.0f;
            long bytes = getCallbackBytes();
            // Elapsed time only grows, so speed is never computed against a smaller duration than
            // before.
            maxConsumedMillis = Math.max(maxConsumedMillis, TimeRecordUtil.getConsumedMilSec(task.base, false));
            if (0 < bytes && 0 < calculatedSize) {
                // Ratio of reported bytes to total size, raised to the previous value if lower; it
                // stays 0 while either value is unknown.
                progress = Untitles.get4(bytes / (double) calculatedSize);
                progress = Math.max(preProgress, progress);
                preProgress = progress;
            }
            long speed = 0;
            if (0 < bytes && 0 != maxConsumedMillis) {
                // Bytes per second, for example 2,000,000 bytes over 4000 ms gives 500,000.
                speed = bytes * 1000 / maxConsumedMillis;
            }
            // The same pgObject is overwritten and passed on every progress callback.
            append(pgObject, "downloadid", task.base.downloadid, "orbitid", task.orbitId.value(),
                    "progress", progress, "size", calculatedSize, "bytes", bytes, "speed", speed, "cost", Untitles.get2(maxConsumedMillis / (float) 1000));

            LogUtil.i(TAG, "onProgress - " + pgObject);
            callback.onProgress(pgObject);

            if (pluginReady) {
                npPlugin.update(bytes, calculatedSize);
            }
        }
    }

    /**
     * Used by FinishedTaskMerger for a batch: per-file fields are empty and the per-item entries
     * go under "tasks".
     */
    public void cbFinish(JSONArray tasks, short code, long bytes, boolean finished, int count, int failedCount) {
        JSONObject cjo = new JSONObject(); // cjo == callback json object
        append(cjo,
                "downloadid", task.base.downloadid, "orbitid", task.orbitId.value(), "code", (int) code, "size", calculatedSize, "bytes", bytes,
                "finished", finished, "type", "task",
                "filename", "", "filepath", "", "error", "",
                "count", count, "failed", failedCount, "tasks", tasks);
        try {
            LogUtil.i(TAG, "onFinish - " + cjo);
            // The callback receives an object parsed from the serialized text, not cjo itself.
            callback.onFinish(new JSONObject(cjo.toString()));
        } catch (JSONException e) {

        }
    }


    /**
     * 处理任务完成回调(itemTask 或者 null）
     *
     * @param itemTask  单个任务项
     * @param errorCode 错误代码
     */
    public void cbFinish(ItemTask itemTask, ErrorState errorCode) {
        if (null != callback) {
            // Computes the total before any callback so that size is filled in even for early
            // events.
            toCalculateSize();  // 提前把任务总的bytes 睹显示出来
            if (null != itemTask) { // 给单个任务的回调
                short code = errorCode.code;
                boolean finished = (ErrorState.Success == errorCode);
                // With the finish filter on, successful items are not reported; failed items
                // always are.
                if (!(finished && callbackFinishFilter)) {
                    long bytes = getCallbackBytes();
                    boolean inMEM = itemTask.downFile.base.rammode;
                    // Memory-mode items bypass merging because their callback must carry the file
                    // bytes.
                    if (!inMEM && useGroupCallback) {
                        finishedTaskMerger.append(itemTask);
                    } else {
                        JSONObject jo = new JSONObject(); // task callback json
                        String error = "";
                        if (ErrorState.Success != errorCode) {
                            // Falls back to the enum constant name when there is no description.
                            error = TextUtils.isEmpty(errorCode.desc) ? errorCode.name() : errorCode.desc;
                        }
                        append(jo, "downloadid", task.base.downloadid, "orbitid", task.orbitId.value(),
                                "code", (int) code, "size", calculatedSize, "bytes", bytes,
                                "filename", itemTask.downFile.filepath, "filepath", itemTask.downFile.filepathOrigin, "via", itemTask.via.value,
                                "finished", finished, "type", "task", "error", error, "count", -1, "failed", -1);
                        try {
                            if (inMEM) {
                                // The byte array is handed over in jo itself and the item's
                                // reference is cleared, so the data is not kept by the task.
                                jo.putOpt("filebytes", itemTask.bytes); // 内存模式直接回调文件字节，随后释放引用
                                itemTask.bytes = null;
                                LogUtil.i(TAG, "onFinish - " + jo);
                                callback.onFinish(jo);
                            } else {
                                LogUtil.i(TAG, "onFinish - " + jo);
                                callback.onFinish(new JSONObject(jo.toString()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
    
                    }
                }
            } else { // 给任务组的回调
                if (null != finishedTaskMerger) { // 未使用聚合回调时，该值是空的
                    // Flushes pending merged items so they are delivered before this job-level
                    // callback.
                    finishedTaskMerger.conclude();
                }

                JSONObject jo = new JSONObject(); // task callback json
                long size /*总大小*/ = -1, bytes /*已下大小*/ = -1;
                int count = -1, failed = -1;
                // Totals are filled only for full success; for every other job event size, bytes,
                // count and failed stay -1.
                if (ErrorState.JobSucDone.fn.equalsIgnoreCase(errorCode.fn)) { // 完全成功下载
                    bytes = getNormalizedBytes();
                    size = calculatedSize;
                    count = task.itemTasks.size();
                    failed = task.failCnt.get();
                    if (pluginReady) {
                        npPlugin.finish();
                    }
                }
                // Both append calls write into the same object; the second adds the identity and
                // status fields.
                append(jo, "size", size, "bytes", bytes, "count", count, "failed", failed);

                append(jo, "downloadid", task.base.downloadid, "orbitid", task.orbitId.value(),
                        "code", (int) errorCode.code, "filename", errorCode.fn, "filepath", errorCode.fn,
                        "finished", (ErrorState.JobSucDone == errorCode), "type", "job", "error",
                        TextUtils.isEmpty(task.error) ? errorCode.desc : task.error);

                // Records the job state in reportInfo before the callback.
                task.reportInfo.status = errorCode.code; // 上报状态
                try {
                    LogUtil.i(TAG, "onFinish - " + jo);
                    callback.onFinish(new JSONObject(jo.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one entry of the batch "tasks" array from the item's stored finishState.
     */
    public JSONObject newTaskJson(ItemTask itemTask) {
        JSONObject json = new JSONObject();
        try {
            ErrorState err = itemTask.finishState;
            boolean finished = (ErrorState.Success == err);
            String error = "";
            if (ErrorState.Success != err) {
                error = TextUtils.isEmpty(err.desc) ? err.name() : err.desc;
            }
            append(json, "code", (int) err.code, "filename", itemTask.downFile.filepath, "filepath", itemTask.downFile.filepathOrigin,
                    "via", itemTask.via.value, "finished", finished, "error", error);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * 以"key，value"的形式向json中添加key-value
     *
     * @param json      json
     * @param paramsKVs key-value参数
     */
    private void append(JSONObject json, Object... paramsKVs) {
        try {
            int ln = paramsKVs.length;
            // Keys and values alternate; with an odd count the last key is ignored, for example 5
            // arguments give pairs (0,1) and (2,3); an exception stops the remaining pairs.
            for (int i = 0; i < ln - 1; i += 2) {
                json.put(String.valueOf(paramsKVs[i]), paramsKVs[i + 1]);
            }
        } catch (Exception e) {

        }
    }
}
