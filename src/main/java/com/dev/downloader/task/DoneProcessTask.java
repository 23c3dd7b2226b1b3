/*
 * Handles the end of one item task in a group: it counts successes and failures and decides when
 * the whole group, or the current append segment, is finished. taskDone picks the path from the
 * group's append mode. The normal path reports one job result through the state callback's adapter
 * and then calls groupTask.taskDone. The append path usually ends only the segment through
 * onSegmentEnd. The sucCnt, failCnt and finishCnt counters live on the group and change through
 * atomic increments.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.TimeRecordUtil;

public class DoneProcessTask {

    private static final String TAG = "DoneProcessTask";

    private final GroupTask groupTask;
    private final GroupTask.StatePlusCallback stateCallback;

    DoneProcessTask(GroupTask groupTask, GroupTask.StatePlusCallback stateCallback) {
        this.groupTask = groupTask;
        this.stateCallback = stateCallback;
    }


    void taskDone(ErrorState errorState) {
        if (groupTask.base.appendmode) {
            appendedTaskDone(errorState);
        } else {
            normalTaskDone(errorState);
        }
    }


    void appendedTaskDone(ErrorState errorState) {
        // Consumed time is refreshed on every append-mode finish, before any branch.
        groupTask.timeConsumed = TimeRecordUtil.getConsumedMilSec(groupTask, false);
        // A full cancel reports JobCancel and finishes the group, not just the segment.
        if (ErrorState.Cancel == errorState) {
            LogUtil.i(TAG, "Cancel");
            if (null != stateCallback) {
                stateCallback.callbackAdapter.cbFinish(null, ErrorState.JobCancel);
            }
            groupTask.taskDone();
        } else if (ErrorState.AppendCancel == errorState) {
            LogUtil.i(TAG, "this segment cancel");
            groupTask.onSegmentEnd();
        } else {
            //失败
            if (ErrorState.Success != errorState) {
                groupTask.failCnt.incrementAndGet();
            } else {
                groupTask.sucCnt.incrementAndGet();
            }

            //最后一个
            if (groupTask.finishCnt.incrementAndGet() >= groupTask.appendedItemTasks.size() + groupTask.segmentCnt) {
                LogUtil.i(TAG, "this segment finish");
                groupTask.onSegmentEnd();
            }
        }
    }

    void normalTaskDone(ErrorState errorState) {
        // A cancel skips the counters and the last-item check, so the first cancelled item reports
        // the end at once.
        if (ErrorState.Cancel == errorState) {
            //任务已经取消
            LogUtil.i(TAG, "Cancel");
        } else {
            //失败
            if (ErrorState.Success != errorState) {
                groupTask.failCnt.incrementAndGet();
            } else {
                groupTask.sucCnt.incrementAndGet();
            }

            //最后一个
            if (groupTask.finishCnt.incrementAndGet() < groupTask.itemTasks.size()) {
                return;
            }
        }

        //执行结束回调
        if (null != stateCallback) {
            stateCallback.callbackAdapter.cbProgress();
            int failCnt = groupTask.failCnt.get();
            // Success needs no recorded failures and no cancel; anything else reports one of the
            // failure or cancel results.
            if (0 >= failCnt && ErrorState.Cancel != errorState) {
                stateCallback.callbackAdapter.cbFinish(null, ErrorState.JobSucDone);
            } else {
                //queue clear

                if (ErrorState.Cancel == errorState) {
                    // Group state -100 is reported as a queue clear instead of a plain cancel.
                    stateCallback.callbackAdapter.cbFinish(null, -100 == groupTask.state ? ErrorState.JobQueueClear : ErrorState.JobCancel);
                } else {
                    stateCallback.callbackAdapter.cbFinish(null, ErrorState.JobFailDone);
                }
            }
        }

        //执行帮助任务
        groupTask.taskDone();
    }

}
