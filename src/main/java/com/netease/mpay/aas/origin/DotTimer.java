/*
 * Singleton countdown timer that ticks at a fixed interval through a TaskScheduler and tracks how
 * much time has run. init must be called first; until then every method is a no-op or returns a 0
 * or -1 default. Elapsed time is elapsedMillis, accumulated across ticks and stops, plus the time
 * since lastStartTime while running. It is measured with elapsedRealtime, so it includes deep
 * sleep. durationMillis of -1 marks an unset timer, which start sets and reset restores; stop
 * cancels the tick task by tag.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;

import com.netease.mpay.Logger2;

// 按固定频率抛出tick的计时器
public class DotTimer {
	public interface TickListener {
        public void onTick(int count, long durationSeconds);
    }

    /**
     * -1 means unset; the later methods then return early, and the getters return 0 or -1.
     */
    private long durationMillis = -1; // 计时器时间限制
    private long elapsedMillis; // 计时器累计运行时长
    private int tickCount = 0; // 计时器抛出的tick数量
    private boolean started; // 计时器初始的init方法是否执行
	private volatile boolean running; // 计时器是否正在运行
	// 计时器启动后，按该间隔抛出tick
	private long initialDelay; // 心跳间隔（秒）
    private TickListener listener;
    private long lastStartTime; // 最近一次计时动作开始的时间戳，与elapsedMillis共同得出计时累计时长

	private String tag; // 调度任务的标签，用于取消对应的定时任务
	private TaskScheduler scheduler; // 通用任务执行器，每设置一次计时，就会添加一个任务到调度器中

	private static class InstanceHolder {
        private static DotTimer instance = new DotTimer();
    }

    private DotTimer() {
    }

    public static DotTimer getInstance() {
        return InstanceHolder.instance;
    }

    private boolean isDurationUnset() {
        return durationMillis == -1;
    }

    /**
     * Starts a fresh run, resetting the duration, tick count and elapsed time. The override flag
     * replaces any tick task already scheduled under the same tag, so a restart does not stack
     * tasks. The first tick comes one interval after start.
     */
    public synchronized void start(long seconds) {
        if (!started) {
            return;
        }
        Logger2.log(running ? "restart DotTimer" : "start DotTimer");
        this.running = true;
        this.durationMillis = seconds * 1000;
        this.tickCount = 0;
        this.elapsedMillis = 0;
        this.lastStartTime = SystemClock.elapsedRealtime();
		// 每次一次计时，新建一个任务扔进scheduler的执行队列中
        this.scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Each tick folds the time since the last tick into elapsedMillis and moves
                // lastStartTime forward. Example: a 60 s interval started at 0 ticks at 60 000 ms
                // and reports count 1 and 60 s.
                tickCount++;
                elapsedMillis += SystemClock.elapsedRealtime() - lastStartTime;
                lastStartTime = SystemClock.elapsedRealtime();

                if (null != listener) {
                    listener.onTick(tickCount, elapsedMillis / 1000);
                }

            }
        }, initialDelay, tag, true);
    }

	/**
	 * seconds is the tick interval, not a duration; tag identifies this timer's task in the
	 * scheduler.
	 */
	public synchronized void init(TaskScheduler scheduler, long seconds, TickListener listener, String tag) {
        this.started = true;
        this.scheduler = scheduler;
        initialDelay = seconds;
        this.listener = listener;

        this.tag = tag;
    }

    /**
     * Starts again with the time that was left. Example: a 300 s duration after 120 s elapsed
     * starts a 180 s run, and elapsed time counts from zero again.
     */
    synchronized void restart() {
        if (!started) {
            return;
        }
        if (isDurationUnset()) {
            Logger2.log("DotTimer has been reset, cannot be restart");
            return;
        }
        long seconds = durationMillis / 1000 - getElapsedSeconds();
        start(seconds);
    }

	// 以当前累计时长为基准，重新设定计时时长
    synchronized void extendDuration(long expiredSeconds) {
        if (!started) {
            return;
        }
        if (isDurationUnset()) {
            return;
        }
        durationMillis = elapsedMillis + expiredSeconds * 1000;
    }

    /**
     * Folds the running time into elapsedMillis only once; a second stop just cancels again.
     * Returns whole elapsed seconds, or 0 before init or while unset.
     */
    public synchronized long stop() {
        if (!started) {
            return 0;
        }
        if (isDurationUnset()) {
            return 0;
        }
        if (running) {
            Logger2.log("stop DotTimer");
            elapsedMillis += SystemClock.elapsedRealtime() - lastStartTime;
            lastStartTime = SystemClock.elapsedRealtime();
        } else {
            Logger2.log("restop DotTimer");
        }
        running = false;
		// 停掉一个定时器就把对应的定时任务从调度器中取消
        scheduler.cancelByTag(tag);
        return elapsedMillis / 1000;
    }

    /**
     * Overwrites the accumulated time; while running, the time since lastStartTime is still added
     * on top.
     */
    synchronized void setElapsed(long seconds) {
        if (!started) {
            return;
        }
        if (isDurationUnset()) {
            return;
        }
        elapsedMillis = seconds * 1000;
    }

    /**
     * Refused while running, so stop must come first; afterwards the timer counts as unset until
     * the next start.
     */
    synchronized void reset() {
        if (!started) {
            return;
        }
        if (isDurationUnset()) {
            return;
        }
        if (running) {
            Logger2.log("DotTimer is running, cannot be reset");
            return;
        }
        durationMillis = -1;
        tickCount = 0;
        elapsedMillis = 0;
        lastStartTime = 0;
    }

    /**
     * Returns -1 before init or while unset, and clamps at 0 once elapsed passes the duration.
     * Example: a 300 s duration with 320 s elapsed gives 0.
     */
    long getRemainingSeconds() {
        long ret;
        synchronized (this) {
            if (!started) {
                return -1;
            }
            if (isDurationUnset()) {
                return -1;
            }
            ret = durationMillis / 1000 - getElapsedSeconds();
        }
        return ret < 0 ? 0 : ret;
    }

    /**
     * Truncates to whole seconds, so 1999 ms reads as 1.
     */
    public synchronized long getElapsedSeconds() {
        if (!started) {
            return 0;
        }
        if (isDurationUnset()) {
            return 0;
        }
        if (running) {
            return (elapsedMillis + (SystemClock.elapsedRealtime() - lastStartTime)) / 1000;
        } else {
            return elapsedMillis / 1000;
        }
    }
}
