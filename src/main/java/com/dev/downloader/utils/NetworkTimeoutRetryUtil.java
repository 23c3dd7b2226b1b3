/*
 * Blocks download threads while no usable network is present, until a recovery signal or the
 * model's timeout ends the wait. A caller of poll raises the waiting count for its kind
 * (Wi-Fi-only or normal) and then waits on that kind's token queue. recover posts a message to the
 * Worker handler after 1500 ms, and NtCallback then offers one token per counted waiter. A Wi-Fi
 * recovery also releases normal waiters, because its case falls through.
 */
package com.dev.downloader.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkTimeoutRetryUtil {

    private static volatile NetworkTimeoutRetryUtil instance;
    /**
     * Number of threads currently blocked in poll for each kind; the callback reads these to know
     * how many tokens to offer.
     */
    private static AtomicInteger normalCnt, wifiOnlyCnt;

    private final LinkedBlockingQueue<Byte> normalQueue, wifiOnlyQueue;

    private NetworkTimeoutRetryUtil() {
        normalQueue = new LinkedBlockingQueue<>();
        wifiOnlyQueue = new LinkedBlockingQueue<>();
        Worker.registerCallback(Worker.getWorkerInstance(), new NtCallback());
        normalCnt = new AtomicInteger(0);
        wifiOnlyCnt = new AtomicInteger(0);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static NetworkTimeoutRetryUtil getInstance() {
        if (instance == null) {
            synchronized (NetworkTimeoutRetryUtil.class) {
                if (instance == null) {
                    instance = new NetworkTimeoutRetryUtil();
                }
            }
        }
        return instance;
    }

    private boolean offer(boolean wifionly) {
        return (wifionly ? wifiOnlyQueue : normalQueue).offer((byte) 0);
    }

    public void recover(boolean wifionly) {
        // -350 releases both queues in NtCallback, while -351 releases only the normal one.
        int what = wifionly ? -350 : -351;
        Worker.getWorkerInstance().sendEmptyMessageDelayed(what, 1500);
    }

    /**
     * Returns true at once when the network suits the model, and also on API levels below 21
     * without waiting. Otherwise it returns true only if a token arrives within
     * base.networkTimeout ms, and false on timeout or interruption.
     */
    public boolean poll(BaseModel base) {

        boolean result = true;
        boolean network = ConnectivityUtil.isNetworkAvailable() && (!base.wifionly || ConnectivityUtil.isWifiAvailable());

        if (!network && Build.VERSION.SDK_INT >= 21) {
            Byte res = null;
            LinkedBlockingQueue<Byte> queue = base.wifionly ? wifiOnlyQueue : normalQueue;
            AtomicInteger cnt = base.wifionly ? wifiOnlyCnt : normalCnt;
            try {
                // Counted before waiting, so a recovery that lands during the wait sees this
                // thread.
                cnt.incrementAndGet();
                res = queue.poll(base.networkTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A null result means no token was taken, so the count added above is withdrawn.
            if (res == null) {
                cnt.decrementAndGet();
            }

            result = res != null;
        }

        return result;
    }

    private static class NtCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case -350: {
                    while (wifiOnlyCnt.get() > 0) {
                        wifiOnlyCnt.decrementAndGet();
                        getInstance().offer(true);
                    }
                    // 继续释放普通队列
                }
                case -351: {
                    while (normalCnt.get() > 0) {
                        normalCnt.decrementAndGet();
                        getInstance().offer(false);
                    }
                }
            }

            // Returning false lets the Handler also run its own handleMessage for the same
            // message.
            return false;
        }
    }

    /**
     * 在okhttp异常情况下，再次检查网络情况，如果网络断开，则回调 onNetworkLost()
     */

    public static void onDelayNetworkCheckAndCallback(ItemTask itemTask) {
        try {
            //等待一段时间，排除断网和异常的时序问题
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // After an interrupt, the check below still runs.
            LogUtil.e("NetworkTimeoutRetryUtil", "exp delay err: " + e);
        }
        // Same availability rule as poll: any network, plus Wi-Fi when the model is Wi-Fi-only.
        boolean network = ConnectivityUtil.isNetworkAvailable() && (!itemTask.downFile.base.wifionly || ConnectivityUtil.isWifiAvailable());
        if (!network && 12 != itemTask.state) {
            Worker.getWorkerInstance().onNetworkLost(itemTask);
        }
    }
}
