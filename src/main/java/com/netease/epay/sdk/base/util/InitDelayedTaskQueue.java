/*
 * Collects runnables, each with an optional delay, in a FIFO queue and releases them in batches on
 * the main thread. addTask only enqueues. executeBatch hands a loop to UIDispatcher.runOnUiThread
 * that polls up to batchSize tasks, runs zero-delay ones at once and posts the rest to a
 * main-looper Handler. get() gives a process-wide instance, though the public constructor also
 * allows separate queues.
 */
package com.netease.epay.sdk.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 在页面初始化阶段延迟、分批执行任务的队列
 */

public class InitDelayedTaskQueue {

    /**
     * Bound to the main looper, so delayed tasks also run on the main thread.
     */
    private Handler handler;

    private LinkedList<DelayedTask> taskQueue;

    public InitDelayedTaskQueue() {
        handler = new Handler(Looper.getMainLooper());
        taskQueue = new LinkedList<>();
    }

    /**
     * The holder class creates the instance on the first get(), relying on class initialisation
     * instead of explicit locking.
     */
    public static InitDelayedTaskQueue get() {
        return InitDelayedTaskQueue.LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final InitDelayedTaskQueue INSTANCE = new InitDelayedTaskQueue();
    }

    public void addTask(Runnable task) {
        addTask(task, 0L);
    }

    public void executeBatch() {
        // The count is fixed when this is called; the poll loop runs later and takes up to that
        // many tasks from whatever the queue then holds.
        executeBatch(taskQueue.size());
    }

    public void removeAllTasks() {
        taskQueue.clear();
    }

    public void removeTask(Runnable task) {
        DelayedTask target = null;
        Iterator<DelayedTask> iterator = taskQueue.iterator();
        while (iterator.hasNext()) {
            DelayedTask delayedTask = iterator.next();
            // Matches the wrapped runnable by reference and removes only the first such entry;
            // tasks already polled by a batch, including delayed ones already posted, are out of
            // reach here.
            if (delayedTask.task == task) {
                target = delayedTask;
                break;
            }
        }
        if (target != null) {
            taskQueue.remove(target);
        }
    }

    /**
     * @param task  任务
     * @param delay 延迟时间
     */
    public void addTask(Runnable task, long delay) {
        DelayedTask delayedTask = new DelayedTask(task, delay);
        this.taskQueue.add(delayedTask);
    }

    /**
     * 在主线程执行加入队列的任务
     *
     * @param batchSize 批量执行的任务数量
     */
    public void executeBatch(int batchSize) {
        LogUtil.d("executeBatch batchSize = " + batchSize);
        UIDispatcher.runOnUiThread(null, () -> {
            // Example: queue [t1 delay 0, t2 delay 500, t3 delay 0] with batchSize 2 runs t1 at
            // once, posts t2 to run 500 ms after this point and leaves t3 queued. The delay counts
            // from the batch, not from addTask.
            for (int handleCounts = 0; handleCounts < batchSize; handleCounts++) {
                DelayedTask task = taskQueue.poll();
                // An empty queue ends the batch early.
                if (task == null) {
                    break;
                } else {
                    if (task.delay > 0) {
                        handler.postDelayed(task, task.delay);
                    } else {
                        task.run();
                    }
                }
            }
        });
    }

    public static class DelayedTask implements Runnable {
        private Runnable task;
        private long delay;

        public DelayedTask(Runnable task, long delay) {
            this.task = task;
            this.delay = delay;
        }

        @Override
        public void run() {
            task.run();
        }
    }

}
