/*
 * Decides how one file gets downloaded and reports how it ended. It may first send a HEAD request
 * to learn the size. startTask then either splits the file into SplitItemTask parts or sends a
 * single GET through OkHttp. The GET callback hands the response to IoFactory writers and routes
 * the resulting finishState to Worker as finish, error, plain retry or mode retry. modeRestart
 * switches mirrors or moves into HTTPDNS mode through RetryModel. The public fields state,
 * finishState and the byte counters are shared with Worker, callbacks and parts, and a state of
 * 12, set by cancel(), stops later callbacks.
 */
package com.dev.downloader.task;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.callback.HeadDoneCallback;
import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.constant.Via;
import com.dev.downloader.exception.NoNetworkException;
import com.dev.downloader.io.IoFactory;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.model.RamLimitCount;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.RetryModel;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.ErrorStateUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.NetworkTimeoutRetryUtil;
import com.dev.downloader.utils.RealConIpUtil;
import com.dev.downloader.utils.StorageUtil;
import com.dev.downloader.utils.TimeRecordUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Callback;
import com.netease.ntunisdk.okhttp3.HttpUrl;
import com.netease.ntunisdk.okhttp3.OkHttpClient;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.concurrent.atomic.AtomicInteger;

public class ItemTask {
    /**
     * 999 lies outside the range of real HTTP status codes, so httpCode stays recognisably unset
     * until the GET response writes the real code.
     */
    public static final short INVALID_HTTP_CODE = 999;
    private static final String TAG = "ItemTask";

    public final DownFile downFile;
    public RetryModel retry;

    public long bytesRead = 0;
    public long bytesTransfer = 0;
    /**
     * Filled from downFile.size() when known, otherwise from the response's content length;
     * bytesRead is forced equal to it when the task counts as already done.
     */
    public long bytesTotal = 0;

    /**
     * Values used here are -100 initially, -1 after progress, 0 on finish, 100 on error and 12
     * after cancel(); once 12 is set, onProgress, onFinish and onError no longer overwrite it.
     */
    public int state = -100;

    public ErrorState finishState = ErrorState.Ready;
    public short httpCode = INVALID_HTTP_CODE;
    public boolean checkSuc = false;

    public long timeConsumed = 0;

    /**
     * Appears only in the finish and error log lines of this class.
     */
    public String range = "[]";
    public String pickIp = "";

    public StringBuilder exMsg = new StringBuilder();
    public Via via = Via.Network;
    public ReportInfo groupReport;
    public MultiRangeState multiRangeState = MultiRangeState.None;

    public byte[] bytes = null;

    /**
     * Non-null only after split(); when set, start() launches these parts instead of a single GET.
     */
    public SplitItemTask[] tasks;

    /**
     * Created only when split produced at least one part, and zeroed at each start() before the
     * parts are relaunched.
     */
    protected AtomicInteger tasksCnt;

    /**
     * Weak so this task does not keep its group alive; every use checks get() for null first.
     */
    public final WeakReference<GroupTask> groupRef;

    protected StateCallback callback;

    /**
     * Kept so cancel() can abort an in-flight GET or HEAD.
     */
    private Call getCall;
    private Call headCall;

    public String multiRange;
    public ItemTask[] multiChildTasks;

    public void setCallback(StateCallback callback) {
        this.callback = callback;
    }

    public ItemTask(DownFile downFile, GroupTask group) {
        this.downFile = downFile;
        this.retry = new RetryModel();
        groupRef = new WeakReference<>(group);
        // Pre-fills bytesTotal when the DownFile already knows its size; a size of 0 or less
        // leaves it at 0.
        prepareTask();
    }

    public void prepareTask() {
        setBytesTotal();
    }

    /**
     * outCallback is invoked unconditionally, so it must not be null; it fires exactly once
     * whether HEAD ran, failed or was skipped.
     */
    public void startHead(final HeadDoneCallback outCallback) {
        head(new HeadDoneCallback() {
            @Override
            public void onDone() {
                outCallback.onDone();
            }
        });
    }

    public void startTask(RamLimitCount ramLimit) {
        long fileSize = downFile.size();
        // 内存模式下通过ramLimit控制可用内存
        if (ramLimit != null && !ramLimit.update(fileSize).check()) {
            finishState = ErrorState.InternalMemoryNotEnough;
            onError();
            return;
        }

        // Splitting happens only once (tasks still null), only for patch-type files with a
        // fileSplit config, and only above the threshold, e.g. a threshold of 50 MB and a file
        // size of 80 MB split, while 40 MB does not.
        if (tasks == null && downFile.isPatchType() && downFile.base.config != null && downFile.base.config.fileSplit != null) {
            if (fileSize > downFile.base.config.fileSplit.threshold) {
                LogUtil.i(TAG, "split after head: " + this);
                split(fileSize);
            }
        }
        // Child tasks of a multi-range download are not started here.
        if (MultiRangeState.Child != multiRangeState) {
            start();
        }
    }

    private void head(final HeadDoneCallback headDoneCallback) {
        // HEAD is skipped when the size is already known or the download type does not call for
        // it.
        if (!setBytesTotal()) {
            if (DownloadTypeUtil.shouldDoHead(downFile)) {
                Request request = build(false); // head请求
                headCall = getClient().newCall(request);
                headCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // State 12 means the failure came from cancel(), so it is logged at info
                        // level only.
                        if (state == 12) {
                            LogUtil.i(TAG, "head - onFailure on cancel: " + call + ", " + e);
                        } else {
                            LogUtil.e(TAG, "head - onFailure: " + call + ", " + e);
                        }
                        if (headDoneCallback != null) {
                            headDoneCallback.onDone();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        LogUtil.i(TAG, "head - onResponse: " + call + ", " + response);
                        if (response.isSuccessful()) {
                            setBytesTotal(response); // 更新文件大小
                        }
                        response.close(); // 不需要解析 response body
                        if (headDoneCallback != null) {
                            headDoneCallback.onDone(); // 无论成功与否都结束回调
                        }
                    }
                });
                // Returns so the done callback is fired only from the asynchronous HEAD result.
                return;
            }
        }
        if (headDoneCallback != null) {
            headDoneCallback.onDone();
        }
    }

    public void taskAlreadyDone() {
        bytesRead = bytesTotal;
        finishState = ErrorState.Success;
        // Finishes through Worker's synchronous path, since no request was made.
        Worker.getWorkerInstance().onSyncFinish(this);
    }

    protected void start() {
        // An already finished file returns without any callback.
        if (downFile.dlFinished()) {
            return;
        } else {
            // A temp file that is non-empty and exactly the expected size, e.g. 1000 of 1000
            // bytes, is processed without a request; if processing fails, the code falls through
            // and downloads again.
            if (0 != downFile.tmpFileLength() && downFile.tmpFileLength() == downFile.size()) {
                LogUtil.i(TAG, "tmpFileLength == size");
                finishState = IoFactory.newDownFileIo(this).process(); // 临时文件已完整，直接处理
                if (ErrorState.Success == finishState) {
                    taskAlreadyDone();
                    return;
                }
            }

            if (tasks != null) { // 多线程分片下载的任务
                if (tasks.length > 0) {
                    tasksCnt.set(0); // 重置分片完成计数
                }
                for (SplitItemTask task : tasks) { // 分片沿用主任务的mirrorIndex
                    // Set before each part starts, so every part uses the mirror the parent task
                    // currently points at.
                    task.downFile.setMirrorIndex(downFile.getMirrorIndex());
                    if (task.downFile.dlFinished()) {
                        task.taskAlreadyDone();
                        continue;
                    } else {
                        task.start();
                    }
                }
            } else {
                Request request = build(true);
                getCall = getClient().newCall(request);
                getCall.enqueue(newGetCallback());
            }
        }
    }

    public void restart() {
        if (12 == state) { // 已取消则不再重启
            return;
        }
        // Clears the previous outcome so an earlier error state does not leak into the new
        // attempt.
        finishState = ErrorState.Ready;
        start();
    }

    /**
     * Picks the next way to fetch the file: another mirror, or HTTPDNS mode with a backup client.
     * When both are exhausted it ends in onError, and otherwise it ends in restart().
     */
    public void modeRestart(boolean changeIndex) {
        ConfigModel2 config = downFile.base.config;
        if (config == null || !(downFile.isListType() || downFile.isPatchType())) {
            LogUtil.e(TAG, "null config or not target type");
            onError();
            return;
        }
        // True once retries on the current URL reach the limit, e.g. base.retry 3 and retryState()
        // 3; the mirror index is then set to -1 below.
        boolean urlChange = retry.inRetryState()
                && retry.retryState() >= downFile.base.retry;
        if (downFile.getMirrorIndex() < 0 || urlChange) { // 无可用镜像或重试次数已用尽
            // HTTPDNS is exhausted when the config has no resolve results or resolve-mode retries
            // have reached base.failover.
            boolean resolveModeHasExhaust = config.isHttpDnsResolveEmpty()
                    || retry.resolveModeRetry() >= downFile.base.failover;

            if (retry.isResolveMode() || resolveModeHasExhaust) {
                if (resolveModeHasExhaust) { // HTTPDNS重试已用尽，报错
                    retry.markRetryFailState();
                    onError();
                    return;
                } else {
                    retry.markResolveMode();
                    // The temp file is deleted on each mode switch, so the new source starts from
                    // zero.
                    downFile.tryDeleteTmp();
                    HttpDnsModel2.rotate(retry.resolveModeRetry()); // 切换到下一个解析结果
                }
            } else { // 首次进入HTTPDNS模式
                retry.markResolveMode();
                downFile.tryDeleteTmp(); // 同时删除原有的临时文件
                if (downFile.isPatchType()) {
                    HttpDnsTask2 task = new HttpDnsTask2(downFile.base, downFile.targeturl);
                    // Patch-type files resolve synchronously before restarting; list-type files
                    // only request an update when no resolve entry exists.
                    boolean success = task.syncReqIfNecessary();
                    if (!success) { // 解析失败则报错
                        onError();
                        return;
                    }
                } else if (downFile.isListType()) {
                    HttpDnsModel2.updateWhenNone(HttpUrl.get(downFile.targeturl).host(), config.resolve.update);
                }
            }
        }
        // changeIndex marks the current mirror failed in the config before the next index is
        // chosen.
        if (changeIndex) {
            config.fail(downFile.targeturl, downFile.getMirrorIndex()); // 标记当前镜像失败
        }
        downFile.setMirrorIndex(urlChange ? (short) -1 : config.changeIndex(
                downFile.targeturl, downFile.getMirrorIndex(), downFile.mirrorBit));
        // Records this retry so the next onResponse reports it through onDownloadRetry.
        retry.markRetryState();
        restart();
    }

    /**
     * Builds the GET callback that maps every transport failure or HTTP outcome to exactly one
     * Worker action, or to none when the task was cancelled.
     */
    protected Callback newGetCallback() {
        return new Callback() {
            // 无网情况下不报错，等待网络恢复后继续

            @Override
            public void onFailure(Call call, IOException e) {
                if (state == 12) {
                    LogUtil.i(TAG, "onFailure for cancel: " + downFile + ", " + e);
                } else {
                    LogUtil
                            .e(TAG, "onFailure: " + downFile + ", " + e + ", " + call.request().headers());
                    exMsg.append("#").append(e.getClass().getSimpleName()).append(":").append(e.getMessage());
                }
                // The error code is set from the exception before the branches below choose retry
                // or error.
                ErrorStateUtil.setErrorCode(ItemTask.this, e);

                boolean needRetry = false;
                // For connection-level failures the code waits on network recovery; if the network
                // returns, the same request is retried, and otherwise it falls through to onError.
                if (e instanceof NoNetworkException || e instanceof ConnectException) {
                    NetworkTimeoutRetryUtil.onDelayNetworkCheckAndCallback(ItemTask.this);
                    boolean isNetworkAvailable = blockWithNetworkLost();
                    if (isNetworkAvailable) {
                        Worker.getWorkerInstance().retry(ItemTask.this);
                        needRetry = true;
                    }
                } else {
                    // Failures caused by cancel() end silently, without a retry or an error
                    // report.
                    if (finishState == ErrorState.Cancel || state == 12) {
                        return;
                    }
                    if (ConnectivityUtil.isNetworkAvailable()) {
                        boolean canModeRetry = DownloadTypeUtil.hasRetryMode(downFile);
                        if (canModeRetry) {
                            // An InvalidDomain outcome asks modeRetry to mark the current mirror
                            // as failed.
                            Worker.getWorkerInstance().modeRetry(ItemTask.this, ErrorState.InvalidDomain == finishState);
                            needRetry = true;
                        }
                    }
                }
                if (!needRetry) {
                    Worker.getWorkerInstance().onError(ItemTask.this);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.i(TAG, "onResponse: " + downFile + ", " + response);
                // A null networkResponse means OkHttp answered from its cache.
                boolean fromCache = response.networkResponse() == null;
                LogUtil.i(TAG, "response from: " + (fromCache ? "cache" : "network"));
                if (fromCache) {
                    via = Via.Cache;
                }
                if (retry.inRetryState()) {
                    onDownloadRetry();
                }
                httpCode = (short) response.code();
                pickIp = RealConIpUtil.get(call);
                // 416 (range not satisfiable) is treated like success, with the sizes taken from
                // the local temp file.
                if (response.isSuccessful() || 416 == response.code()) { // 416时使用本地临时文件长度
                    setBytesTotal(response);
                    // Required space minus free space, e.g. 100 MB needed and 80 MB free gives 20
                    // MB, which is positive and fails with SpaceNotEnough.
                    long bytesRemain = bytesTotal - StorageUtil.getAvailableInternalMemorySize(downFile.base);
                    if (bytesRemain > 0) { // 空间不足
                        finishState = ErrorState.SpaceNotEnough;
                        LogUtil.i(TAG, "Downfile not space");
                        Worker.getWorkerInstance().onError(ItemTask.this);
                        cancelForSpaceNotEnough();
                        response.close();
                        return;
                    }
                    downFile.onDlStart();
                    // The file is processed only when the response IO accepts the body; otherwise
                    // finishState keeps whatever value it already had.
                    if (IoFactory.newResponseIo(ItemTask.this).onResponse(call, response)) {
                        finishState = IoFactory.newDownFileIo(ItemTask.this).process(); // 写入文件
                    }
                    timeConsumed = TimeRecordUtil.getConsumedMilSec(downFile);

                    // A write that asked for a retry first waits on the network; if the network
                    // stays down, the group has already been cancelled and the task stops here.
                    if (ErrorState.WriteRetry == finishState) {
                        boolean available = blockWithNetworkLost();
                        if (!available) {
                            response.close();
                            return;
                        }
                    }

                    // The order matters, because a cancel check first prevents a cancelled task
                    // from reporting finish or error.
                    if (finishState == ErrorState.Cancel || state == 12) {
                        //do nothing
                    } else if (ErrorState.MultiRangeError == finishState) {
                        Worker.getWorkerInstance().onError(ItemTask.this);
                    } else if (ErrorState.Success == finishState) {
                        Worker.getWorkerInstance().onFinish(ItemTask.this);
                    } else if (ErrorState.WriteRetry == finishState) {
                        Worker.getWorkerInstance().retry(ItemTask.this);
                    } else if (ErrorState.WriteFileError == finishState ||
                            ErrorState.SingleFileTooLargeForInternalMemory == finishState
                            || ErrorState.InternalMemoryNotEnough == finishState) {
                        Worker.getWorkerInstance().onError(ItemTask.this);
                    } else if (DownloadTypeUtil.hasRetryMode(downFile)) {
                        Worker.getWorkerInstance().modeRetry(ItemTask.this, false);
                    } else {
                        Worker.getWorkerInstance().onError(ItemTask.this);
                    }
                } else {
                    // Any other HTTP status, e.g. 404, counts as a link error.
                    finishState = ErrorState.LinkError;
                    if (DownloadTypeUtil.hasRetryMode(downFile)) {
                        Worker.getWorkerInstance().modeRetry(ItemTask.this, false);
                    } else {
                        Worker.getWorkerInstance().onError(ItemTask.this);
                    }
                }
                // Every path that reaches the end closes the body here; the early returns close it
                // themselves.
                response.close();
            }
        };
    }

    /**
     * @return 检测网络是否连通
     */
    private boolean blockWithNetworkLost() {
        // With no live group the result is always true; with a group, a lost network cancels the
        // whole group and returns false.
        boolean isNetworkAvailable = NetworkTimeoutRetryUtil.getInstance().poll(downFile.base);
        if (groupRef.get() != null) {
            if (!isNetworkAvailable) {
                groupRef.get().cancelForNetworkBreak();
                return false;
            }
            // 周期内恢复网络后可以继续下载
            groupReport.network_switch = 1;
        }
        return true;
    }

    private void cancelForSpaceNotEnough() {
        Worker.getWorkerInstance().onSpaceNotEnough(ItemTask.this);
    }

    /**
     * On 416, both counters come from the temp file length first; a size already known to the
     * DownFile then overrides bytesTotal, and otherwise the content length becomes both bytesTotal
     * and the stored size.
     */
    private void setBytesTotal(Response response) {
        if (416 == response.code()) {
            bytesTotal = downFile.tmpFileLength();
            bytesRead = downFile.tmpFileLength();
        }

        long fileSize = downFile.size();
        if (0 < fileSize) { // 本地已有文件大小信息
            bytesTotal = fileSize;
        } else {
            bytesTotal = Untitles.getContentLength(response);
            downFile.setSize(bytesTotal);
        }
    }

    /**
     * Returns true only when the DownFile already holds a positive size.
     */
    private boolean setBytesTotal() {
        long fileSize = downFile.size();
        if (0 < fileSize) {
            bytesTotal = fileSize;
            return true;
        }
        return false;
    }

    public void onSpaceNotEnough() {
        // The field is read once into a local, so a concurrent setCallback(null) between the check
        // and the call cannot cause a null dereference.
        StateCallback callback = this.callback;
        if (callback != null && 12 != state) {
            callback.onSpaceNotEnough();
        }
        if (groupRef.get() != null) {
            // The group is cancelled even after cancel(), while the listener is not told.
            groupRef.get().cancelForNotEnoughSpace();
        }
    }

    public void onNetworkLost() {
        StateCallback callback = this.callback;
        if (callback != null && 12 != state) {
            callback.onNetworkLost();
        }
    }

    public void onDownloadRetry() {
        StateCallback callback = this.callback;
        if (callback != null && 12 != state) {
            // Reports 2 once any resolve-mode retry has happened, e.g. resolveModeRetry() 1 gives
            // 2 and 0 gives 1.
            short retryType = (short) (retry.resolveModeRetry() > 0 ? 2 : 1);
            callback.onDownloadRetry(retryType);
        }
    }

    public void onProgress() {
        if (12 != state) {
            this.state = -1; // 下载中
        }
        StateCallback callback = this.callback;
        if (callback != null) {
            callback.onProgress();
        }
    }

    /**
     * A cancelled task skips onDlFinish and the callback and only logs; otherwise it moves to 0
     * and sets checkSuc.
     */
    public void onFinish() {
        if (12 != state) {
            this.state = 0;
            checkSuc = true;
        }
        if (0 == state) {
            downFile.onDlFinish();
            StateCallback callback = this.callback;
            if (callback != null) {
                callback.onFinish(this);
            }
        }
        // Cost is printed in seconds, e.g. a timeConsumed of 2500 ms prints 2.5.
        LogUtil.i(TAG, "onFinish (" + android.os.Process.myPid() + ") Download Params=\"" + downFile.targeturl + "\" Filepath=\""
                + downFile.filepath + "\" Range=" + range + " Bytes=" + bytesRead + " Cost="
                + timeConsumed / 1000.0f);
    }

    /**
     * Mirrors onFinish: only a task that is not cancelled moves to 100, marks the file errored and
     * reports finishState.
     */
    public void onError() {
        if (12 != state) {
            this.state = 100;
        }
        if (100 == state) {
            downFile.onDlError();
            StateCallback callback = this.callback;
            if (callback != null) {
                callback.onError(this, finishState);
            }
        }
        LogUtil.w(TAG, "onError (" + android.os.Process.myPid() + ") Download Params=\"" + downFile.targeturl + "\" Filepath=\""
                + downFile.filepath + "\" Range=" + range + " Bytes=" + bytesRead + " Cost="
                + timeConsumed / 1000.0f);
    }

    /**
     * A finished task (state 0) keeps its state, but its calls and parts are still cancelled.
     */
    public void cancel() {
        if (0 != state) {
            state = 12;
            finishState = ErrorState.Cancel;
        }
        if (headCall != null) {
            headCall.cancel();
        }
        if (getCall != null) {
            getCall.cancel();
        }
        if (tasks != null) {
            for (SplitItemTask task : tasks) {
                task.cancel();
            }
        }
    }

    private Request build(boolean methodGet) {
        // The tags let code holding only the OkHttp request find its DownFile and task.
        Request.Builder builder = new Request.Builder()
                .url(downFile.targeturl)
                .tag(DownFile.class, downFile)
                .tag(ItemTask.class, this);
        short priority = downFile.base.priority;
        if (methodGet) {
            builder.get();
        } else {
            builder.head();
        }
        return builder.build();
    }

    private OkHttpClient getClient() {
        // Once in resolve mode, the client is chosen by the resolve retry count, so each HTTPDNS
        // attempt can use a different backup client.
        if (retry.isResolveMode()) { // HTTPDNS模式使用备用client
            LogUtil.i(TAG, "backup client");
            return DownloadClient.getBackupClient(downFile.base, retry.resolveModeRetry());
        }
        return DownloadClient.getClient(downFile.base);
    }

    public void split(long filesize) {
        short threadnum = downFile.base.threadnum;
        // No split happens when only one thread is configured or in memory mode, so tasks stays
        // null and start() sends a single GET.
        if (threadnum <= 1) { // 单线程不需要切分
            LogUtil.w(TAG, "no split perform cause threadnum=" + threadnum);
            return;
        }
        if (downFile.base.rammode) {
            LogUtil.w(TAG, "no split perform cause in rammode");
            return;
        }
        tasks = SplitItemTask.split(this, threadnum, filesize);
        if (tasks.length > 0) {
            tasksCnt = new AtomicInteger(0);
        }
    }
}
