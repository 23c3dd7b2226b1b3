/*
 * Checks which of a group's files already exist complete on disk, finishing those tasks at once as
 * Disk-sourced, and reports whether all of them were. Re-download, list-type and memory-mode
 * groups are never checked.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.Via;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;

/**
 * 判断当前下载文件是否已经下载好了
 */
public class LocalFileCheckTask {

    /**
     * Read between items, so cancel() stops the scan before the next file.
     */
    private boolean cancel = false;

    public boolean check(GroupTask groupTask) {
        BaseModel base = groupTask.base;
        boolean downloadFinished = false;
        if (!base.isrenew && !base.isListType() && !base.rammode) { // 非重新下载、非list类型、非内存模式
            for (ItemTask itemTask : groupTask.itemTasks) {
                if (cancel) {
                    break;
                }
                DownFile downfile = itemTask.downFile;
                if (downfile.dlFinished()) { // 判断是否下载好了
                    groupTask.reportInfo.localCheckCnt++;
                    itemTask.via = Via.Disk; // 来自本地文件
                    itemTask.taskAlreadyDone();
                }
            }
            // True only when every item was found locally, e.g. 3 items and a localCheckCnt of 3.
            downloadFinished = groupTask.itemTasks.size() == groupTask.reportInfo.localCheckCnt;
        }
        return downloadFinished;
    }

    public void cancel() {
        cancel = true;
    }

    /**
     * Applies the same eligibility rules to a single file without changing any task.
     */
    public static boolean checkDl(DownFile downFile) {
        BaseModel base = downFile.base;
        if (base.isrenew || base.isListType() || base.rammode) {
            return false;
        } else {
            return downFile.dlFinished();
        }
    }
}
