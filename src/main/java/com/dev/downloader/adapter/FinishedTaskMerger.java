/*
 * Buffers finished items for a CallbackAdapter and sends them as one batched finish callback. A
 * batch is sent from append when it reaches the configured count or age; otherwise a timer is
 * requested once from the Worker singleton. conclude builds the batch JSON through the adapter and
 * resets the buffer and the age start.
 */
package com.dev.downloader.adapter;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * 聚合完成的单个任务
 */
public class FinishedTaskMerger {
    private final CallbackAdapter adapter;
    private final List<ItemTask> list;
    private long firstAppendTime; // 第一个任务加入时间（毫秒）
    private boolean timeRun; // 时间任务已经运行标志

    public FinishedTaskMerger(CallbackAdapter listener) {
        this.list = new LinkedList<>();
        firstAppendTime = 0;
        timeRun = false;
        adapter = listener;
    }

    public void append(ItemTask task) {
        // The age of a batch is measured from its first item, and conclude resets that start.
        if (0 == firstAppendTime) { // 第一次加入
            firstAppendTime = System.currentTimeMillis(); // 赋值第一个任务加入时间
        }
        list.add(task);
        int count = list.size();
        long now = System.currentTimeMillis();

        /**
         * 满足任一条件即立即进行结论处理：
         * 条件1：设置了聚合个数，且当前列表的长度大于等于该值
         * 条件2：设置了聚合间隔，且当前时间与第一个任务加入时间之差大于等于该间隔
         */
        if (adapter.callbackFinishCount > 0 && count >= adapter.callbackFinishCount ||
                adapter.callbackFinishInterval > 0 && now - firstAppendTime >= getCallbackFinishInterval()) {
            // Either limit counts only when it is positive; with both at 0, only a later conclude
            // call sends the batch.
            conclude();
        } else if (!timeRun) { // 两个条件都不满足且定时未开启，开启一次定时
            timeRun = true; // 定时已经开启
            // Requested once per batch; timeRun is cleared in conclude.
            Worker.getWorkerInstance().onConclude(this); // 新开启
        }
    }

    public long getCallbackFinishInterval(){
        return adapter.callbackFinishInterval;
    }

    /** 结论处理：将已聚合的任务合并回调一次，并清空列表 */
    public synchronized void conclude() {
        // Cleared even for an empty list, so the next append can request a timer again.
        timeRun = false;
        if (list.size() <= 0) {
            return;
        }
        long bytes = adapter.getCallbackBytes();
        JSONArray tasks = new JSONArray();
        short firstErrCode = ErrorState.Success.code;
        boolean allSuc = true;
        int failed = 0;
        for (ItemTask task : list) {
            if (ErrorState.Success != task.finishState) {
                ++failed;
                // Overwritten by each failed item, so it ends up holding the code of the last
                // failure in list order.
                firstErrCode = task.finishState.code;
                allSuc = false;
            }
            tasks.put(adapter.newTaskJson(task));
        }

        adapter.cbFinish(tasks, firstErrCode, bytes, allSuc, tasks.length(), failed);

        // The next batch's age starts now, not at its first append.
        firstAppendTime = System.currentTimeMillis();
        list.clear();
    }
}
