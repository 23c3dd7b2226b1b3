/*
 * Lets one thread block in await until another thread hands over a value through setResult, with
 * lock as the monitor and state ordering the two calls. If setResult runs first, await returns at
 * once. Only one await can ever wait, since any later call sees a state that is no longer idle.
 */
package com.netease.ntunisdk.aas.wigdet;

import java.util.concurrent.TimeUnit;

/**
 * 封装阻塞结果
 *
 * @param <Result> 结果类型
 */
public final class BlockingResult<Result> {
    private final Object lock = new Object();
    public Result result = null;

    /**
     * Moves from STATE_IDLE to STATE_BLOCKING, then to STATE_HAS_VALUE or STATE_INTERRUPTED;
     * nothing sets it back to idle.
     */
    private int state = 0;
    private long timeoutMillis = 0;

    /**
     * 设置结果，唤醒 [await]
     */
    public final void setResult(Result result) {
        synchronized (lock) {
            boolean notify = STATE_BLOCKING == state;
            this.result = result;
            state = STATE_HAS_VALUE;
            if (notify) {
                lock.notify();
            }
        }
    }

    /**
     * 阻塞等待结果，唤醒结束 [setResult]
     */
    public final void await() {
        synchronized (lock) {
            if (state != STATE_IDLE) {
                return;
            }

            state = STATE_BLOCKING;
            try {
                if (timeoutMillis >= 0) {
                    // The default timeoutMillis of 0 means wait(0), which has no limit;
                    // withTimeout makes it 300000 ms. A timeout also ends in STATE_HAS_VALUE, with
                    // result left as it was.
                    lock.wait(timeoutMillis);
                } else {
                    lock.wait();
                }
                state = STATE_HAS_VALUE;

            } catch (InterruptedException e) {
                state = STATE_INTERRUPTED;
                ErrorLogger.error(e);
            }
        }
    }

    /**
     * 可选使用的，配置阻塞上限
     * <p>
     * 等待时长最大 5 分钟
     *
     * @return 自身，方便链式调用
     */
    public final BlockingResult withTimeout() {
        this.timeoutMillis = TimeUnit.MINUTES.toMillis(5);
        return this;
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_BLOCKING = 1;
    private static final int STATE_HAS_VALUE = 2;
    private static final int STATE_INTERRUPTED = 3;
}
