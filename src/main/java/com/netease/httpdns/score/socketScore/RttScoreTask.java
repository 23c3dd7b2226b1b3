/*
 * Runs as a worker that takes probes from the shared queue one at a time, measures each IP with
 * Socket80SpeedTest, and reports the outcome to the listener (RttScoreManager in this program). A
 * result of -1 counts as failure; otherwise the stored rtt is the measured value plus the probe's
 * delay. Any throwable from one probe is logged, and the loop continues with the next.
 */
package com.netease.httpdns.score.socketScore;

import com.netease.httpdns.score.speedtest.impl.Socket80SpeedTest;
import com.netease.httpdns.util.S;

import java.util.concurrent.BlockingQueue;

public class RttScoreTask implements Runnable {

    private volatile boolean stop = false;

    private BlockingQueue<RttModel> dataQueue;

    private static final int ERROR = -1;

    private Socket80SpeedTest socket80SpeedTest;
    private RttScoreListener listener;

    public RttScoreTask(BlockingQueue<RttModel> dataQueue, RttScoreListener listener) {
        this.dataQueue = dataQueue;
        this.listener = listener;
        this.socket80SpeedTest = new Socket80SpeedTest();
    }

    @Override
    public void run() {
        while (!stop && !Thread.currentThread().isInterrupted()) {
            try {
                // take() blocks while the queue is empty, so the stop flag is only rechecked after
                // take() returns the next probe.
                RttModel task = dataQueue.take();
                String ip = task.getIp();
                // The delay is added only after the ERROR check, so a failed probe is reported
                // as a failure whatever the delay.
                int probeRtt = socket80SpeedTest.speedTest(ip);
                if (probeRtt == ERROR && listener != null) {
                    listener.rttScoreFail(task);
                    continue;
                }
                int rtt = probeRtt + task.getDelay();
                task.setRtt(rtt);
                if (listener != null) {
                    listener.rttScoreSuccess(task);
                }
            } catch (Throwable e) {
                if (S.LOG.showLog()) {
                    S.LOG.e("[RttScoreTask]run error : " + e.getMessage());
                }
            }
        }
    }

    public void stop() {
        stop = true;
    }

    public interface RttScoreListener {
        void rttScoreSuccess(RttModel model);

        void rttScoreFail(RttModel model);
    }

}
