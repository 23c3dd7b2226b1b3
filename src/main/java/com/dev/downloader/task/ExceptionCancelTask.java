/*
 * Stops every item of a group after an exception, sets each item's finish state and reports
 * through the state callback. errorState is the reported result and state is what each item
 * records. Setting group state 12 first makes repeated calls return early. Normal mode then
 * finishes the group, while append mode finishes the group or only the segment depending on state.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;

public class ExceptionCancelTask {

    private static final String TAG = "ExceptionCancelTask";

    private final GroupTask groupTask;
    private final GroupTask.StatePlusCallback stateCallback;

    ExceptionCancelTask(GroupTask groupTask, GroupTask.StatePlusCallback stateCallback) {
        this.groupTask = groupTask;
        this.stateCallback = stateCallback;
    }


    void cancelForException(ErrorState errorState, ErrorState state) {
        if (!groupTask.base.appendmode) {
            normalCancelForException(errorState, state);
        } else {
            appendCancelForException(errorState, state);
        }
    }


    void normalCancelForException(ErrorState errorState, ErrorState state) {
        // 12: cancelled state
        if (null == groupTask.itemTasks || groupTask.itemTasks.size() <= 0 || 12 == groupTask.state) {
            return;
        }
        groupTask.state = 12;

        for (ItemTask task : groupTask.itemTasks) {
            task.cancel();
            task.finishState = state;
        }

        //统计失败个数
        groupTask.failCnt.set(groupTask.itemTasks.size() - groupTask.sucCnt.get());

        // Without a callback the method returns before groupTask.taskDone is called.
        if (null != stateCallback) {
            stateCallback.callbackAdapter.cbFinish(null, errorState);
        } else return;

        //执行完成帮助任务
        groupTask.taskDone();

    }


    void appendCancelForException(ErrorState errorState, ErrorState state) {

        if (null == groupTask.appendedItemTasks || groupTask.appendedItemTasks.size() <= 0 || 12 == groupTask.state) {
            return;
        }
        groupTask.state = 12;

        int sucCnt = 0;
        for (ItemTask task : groupTask.appendedItemTasks) {
            // Successes are counted from each item's finishState before it is overwritten below.
            if (ErrorState.Success == task.finishState) {
                sucCnt++;
            }

            task.cancel();
            task.finishState = state;
        }

        // addAndGet adds to the existing failure count instead of replacing it.
        groupTask.failCnt.addAndGet(groupTask.appendedItemTasks.size() - sucCnt);

        if (null != stateCallback) {
            // Only SpaceNotEnough finishes the whole group; LinkError reports
            // AppendCancelForNetwork and ends just the segment; other states cancel the items with
            // no callback or follow-up.
            switch (state) {
                case SpaceNotEnough:
                    stateCallback.callbackAdapter.cbFinish(null, errorState);
                    //执行完成帮助任务
                    groupTask.taskDone();
                    break;
                case LinkError:
                    stateCallback.callbackAdapter.cbFinish(null, ErrorState.AppendCancelForNetwork);
                    groupTask.onSegmentEnd();
                    break;
                default:
                    break;
            }
        }
    }

}
