/*
 * Drives a repeating request on the main looper. start posts the first poll, each poll builds a
 * task through createTask and runs it, and the task's callback either ends polling or schedules
 * the next poll after interval. The round counter ties each callback to the start call that made
 * it, so results from an earlier run that arrive after a restart are ignored. The hook chains
 * handleResult to onResult to onResponse and createTask to createRequest let a subclass override
 * at any level. By default no task is made, so polling stops on the first poll.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;

/**
 * Polls a status query at a fixed interval while a QR code (or a sign or pay result) is pending.
 * Each round runs the task from createTask; a result for which handleResult returns true ends the
 * polling, as do stop, cancel and the timeout (which calls onTimeout). Errors call onError and
 * polling goes on.
 */
public abstract class QrCodeView<T> {
    /**
     * The delay in ms runs from a result arriving to the next poll, not from one poll start to the
     * next, so a slow request stretches the cycle.
     */
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 0 means no timeout. Time is measured from start with elapsedRealtime, which keeps counting
     * in deep sleep and ignores changes to the wall clock.
     */
    private long timeout = 0;
    private long startedAt;
    private boolean running = false;
    /**
     * Raised by every start. A callback whose captured round differs belongs to an earlier run.
     */
    private int round = 0;

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    public QrCodeView(Activity activity, long interval) {
        this.interval = interval;
    }

    /**
     * Polling ends this long after start; 0 or less polls until stopped.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setPollingTimeout(long timeout) {
        setTimeout(timeout);
    }

    public void start() {
        // Clears any queued poll from a previous run before the new one starts, so two loops never
        // run at once.
        stop();
        running = true;
        round++;
        startedAt = SystemClock.elapsedRealtime();
        onStart();
        // The first poll runs on a later turn of the main loop, not inside start.
        handler.post(pollRunnable);
    }

    public void stop() {
        running = false;
        // Removes only queued polls. A request already running still calls back, and that callback
        // is dropped because running is false.
        handler.removeCallbacks(pollRunnable);
    }

    public void cancel() {
        stop();
    }

    public boolean isRunning() {
        return running;
    }

    private void poll() {
        if (!running) {
            return;
        }
        // For example, with timeout 60000 and a start at 1000 ms elapsed, a poll at 61000 or later
        // stops and calls onTimeout instead of sending. The timeout is checked only when a poll
        // runs, so it can fire up to one interval plus one request's time late.
        if (timeout > 0 && SystemClock.elapsedRealtime() - startedAt >= timeout) {
            stop();
            onTimeout();
            return;
        }
        final int taskRound = round;
        AsyncTask2<T> task = createTask(new ResultCallback2<T>() {
            @Override
            public void onSuccess(T result) {
                // Drops callbacks that arrive after stop, or that come from a run replaced by a
                // later start.
                if (!running || taskRound != round) {
                    return;
                }
                if (handleResult(result)) {
                    stop();
                } else {
                    // The result is not final, so the next poll is scheduled after interval.
                    next();
                }
            }

            @Override
            public void onError(ErrorCode errorCode, String errorMessage) {
                if (!running || taskRound != round) {
                    return;
                }
                // An error does not end polling. The next poll is scheduled just as for a result
                // that is not final.
                QrCodeView.this.onError(errorCode, errorMessage);
                next();
            }
        });
        // With no request to run there is nothing to poll, so polling ends without calling
        // onTimeout or onError.
        if (task == null) {
            stop();
            return;
        }
        task.execute();
    }

    private void next() {
        if (running) {
            // Reuses the same Runnable instance so that removeCallbacks in stop can cancel it.
            handler.postDelayed(pollRunnable, interval);
        }
    }

    public AsyncTask2<T> createTask(ResultCallback2<T> callback) {
        return createRequest(callback);
    }

    public AsyncTask2<T> createRequest(ResultCallback2<T> callback) {
        return null;
    }

    /**
     * True when the result is final and polling should end.
     */
    public boolean handleResult(T result) {
        return onResult(result);
    }

    /**
     * These hooks are chained so a subclass can override at whichever level it expects. The
     * default onResponse returns false, which keeps polling.
     */
    public boolean onResult(Object result) {
        return onResponse(result);
    }

    public boolean onResponse(Object result) {
        return false;
    }

    public void onStart() {
    }

    public void onTimeout() {
    }

    /**
     * The default passes on to the form with no arguments and drops the code and message.
     */
    public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage) {
        onError();
    }

    public void onError() {
    }
}
