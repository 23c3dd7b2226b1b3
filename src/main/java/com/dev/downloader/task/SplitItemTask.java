/*
 * Cuts an ItemTask's DownFile into n parts and makes one SplitItemTask per part. All parts share
 * one StateCallback, which folds their progress, finish and error events back into the parent
 * task. The callback reads the parent's tasks array, so the caller must store the returned array
 * there before any part reports. When the last part finishes, counted through the parent's
 * tasksCnt, the parts are merged and the whole file is processed. The Worker is then told to
 * finish, to retry in a mode, or to report an error. The first part error cancels the other parts
 * and deletes the temp files.
 */
package com.dev.downloader.task;

import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.io.IoFactory;
import com.dev.downloader.io.MergeSplitsIo;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *  one job with a list of child tasks, the child tasks are SplitItemTask and can run parallel
 */
public class SplitItemTask extends ItemTask {
	private static final String TAG = SplitItemTask.class.getSimpleName();

    public static SplitItemTask[] split(final ItemTask itemTask, int n, long everyLength) {
        final SplitItemTask[] tasks = new SplitItemTask[n];
        DownFile[] downFiles = itemTask.downFile.split(n, everyLength);
        LogUtil.i(TAG, itemTask.downFile + " splited to " + Arrays.toString(downFiles));
        StateCallback callback = new StateCallback() {
            @Override
            public void onRequestStart() { }

            @Override
            public void onLocalCheck() {
            }

            private long localSize;
            private long localTransfer;
            // Rebuilds both totals from zero by summing every part's bytesRead and bytesTransfer,
            // so each call reflects all parts rather than only the caller.
            private void calculate() {
                localSize = 0;
                localTransfer = 0;
                for (SplitItemTask task : itemTask.tasks) {
                    localSize += task.bytesRead;
                    localTransfer += task.bytesTransfer;
                }
            }

            @Override
            public void onProgress() {
                if(itemTask.callback != null) {
                    calculate();
                    itemTask.bytesRead = localSize;
                    itemTask.bytesTransfer = localTransfer;
                    // The parent total is summed from the parts only while it is not positive. For
                    // example, parts of 400 and 600 set it to 1000, and after that it is kept as
                    // is.
                    if (0 >= itemTask.bytesTotal) {
                        long bytesTotal = 0;
                        for (SplitItemTask task : itemTask.tasks) {
                            bytesTotal += task.bytesTotal;
                        }
                        itemTask.bytesTotal = bytesTotal;
                    }
                    itemTask.callback.onProgress();
                }
            }

            @Override
            public void onFinish(ItemTask task) {
                // httpCode is overwritten by each finishing part, so the last one to finish sets
                // it.
                itemTask.httpCode = task.httpCode;
                calculate();
                itemTask.bytesRead = localSize;
                itemTask.bytesTransfer = localTransfer;
                // Only the call that brings the finished count to tasks.length goes on; with 4
                // parts, the fourth onFinish does the merge.
                if (itemTask.tasksCnt.incrementAndGet() != itemTask.tasks.length) {
                    return;
                }
                // The whole-file IO step runs only if merging the parts succeeded.
                itemTask.finishState = new MergeSplitsIo(itemTask).process();
                if(ErrorState.Success == itemTask.finishState) {
                    itemTask.finishState = IoFactory.newDownFileIo(itemTask).process();
                }
                if (itemTask.finishState == ErrorState.Success) {
                    Worker.getWorkerInstance().onFinish(itemTask);
                } else {
                    if (DownloadTypeUtil.hasRetryMode(itemTask.downFile)) {
                        // tasks is cleared before modeRetry so the retried task does not keep the
                        // old parts.
                        itemTask.tasks = null;
                        Worker.getWorkerInstance().modeRetry(itemTask, false);
                    } else {
                        Worker.getWorkerInstance().onError(itemTask);
                    }
                }
            }

            // getAndSet lets only the first part error through to the parent. Later errors only
            // update the byte totals and log.
            private final AtomicBoolean didOnErrorOnce = new AtomicBoolean(false);
            @Override
            public void onError(ItemTask errorTask, ErrorState errState) {
                calculate();
                itemTask.bytesRead = localSize;
                itemTask.bytesTransfer = localTransfer;
                if (!didOnErrorOnce.getAndSet(true)) {
                    for (SplitItemTask task : itemTask.tasks) {
                        if (task != errorTask) {
                            task.cancel();
                        }
                        // Temp files are deleted for every part, including the one that failed,
                        // while only the other parts are cancelled.
                        task.downFile.tryDeleteTmp();
                    }
                    itemTask.httpCode = errorTask.httpCode;
                    itemTask.state = 100;
                    itemTask.finishState = errState;
                    itemTask.onError();
                } else {
                    LogUtil.i(TAG, "only one split item error should callback");
                }
            }

			@Override
			public void onNetworkLost() {
				// Forwarded only when the parent has a callback and its state is not 12; the same
				// check applies to retry and space events.
				if (itemTask.callback != null && 12 != itemTask.state) {
					itemTask.callback.onNetworkLost();
				}
			}

            @Override
            public void onDownloadRetry(short retryCount) {
                if (itemTask.callback != null && 12 != itemTask.state) {
                    itemTask.callback.onDownloadRetry(retryCount);
                }
            }

			@Override
			public void onSpaceNotEnough() {
				if (itemTask.callback != null && 12 != itemTask.state) {
					itemTask.callback.onSpaceNotEnough();
				}
			}

			@Override
            public void onJobStart() {
            }
        };
       
        for(int i = 0;i < n;++i) {
            // Each part is bound to the parent's group through groupRef.get() and shares the
            // parent's groupReport.
            tasks[i] = new SplitItemTask(downFiles[i], itemTask.groupRef.get());
            tasks[i].setCallback(callback);
            tasks[i].groupReport = itemTask.groupReport;
        }
        return tasks;
    }

	public SplitItemTask(DownFile downFile, GroupTask groupRef) {
		super(downFile,groupRef);
    }
}
