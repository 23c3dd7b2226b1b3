/*
 * Computes the two elapsed-time figures reported for a group task, the total and the part after
 * the local check, both clamped to be non-negative. getCost picks the append-mode formula when the
 * model's appendmode is set, otherwise the normal one.
 */
package com.dev.downloader.model;

import com.dev.downloader.task.GroupTask;
import com.dev.downloader.utils.TimeRecordUtil;

public class ReportCostTimeModel{
    private final ReportInfo reportInfo;

    ReportCostTimeModel(ReportInfo reportInfo) {
        this.reportInfo = reportInfo;
    }

    long[] getCost() {
        if (reportInfo.groupTask.base.appendmode) {
            return getAppendModeCost();
        } else {
            return getNormalModeCost();
        }
    }

    /**
     * 构造正常模式时耗时信息
     * 正常模式和追加模式唯一区别就是，cosetimelocal、costlocalafter相同
     *
     * @return 耗时信息
     */
    long[] getNormalModeCost() {
        long costtime = reportInfo.groupTask.timeConsumed;
        // A non-positive recorded time falls back to TimeRecordUtil's measurement.
        if (0 >= costtime) {
            costtime = TimeRecordUtil.getConsumedMilSec(reportInfo.groupTask, false);
        }

        long local = Math.max(reportInfo.localCheckTime, 0);
        // No local check time gives 0 for the second figure; e.g. total 5000 and local 1200 give
        // {5000, 3800}.
        long costafter = (0 == local) ? 0 : (costtime - local);
        return new long[]{Math.max(0, costtime), Math.max(0, costafter)};
    }

    /**
     * 构造追加模式时耗时信息
     *
     * @return 耗时信息
     */
    long[] getAppendModeCost() {
        // 追加分段耗时加上追加任务的耗时
        long total = reportInfo.appendSegmentTime + TimeRecordUtil.getConsumedMilSec(reportInfo.groupTask.appendedItemTasks, false);
        // In append mode both figures are the same sum.
        return new long[]{Math.max(0, total), Math.max(0, total)};
    }
}
