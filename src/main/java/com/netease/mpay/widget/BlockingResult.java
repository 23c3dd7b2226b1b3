/*
 * Lets one thread wait, with an optional timeout, for a value that another thread hands over
 * through setResult.
 */
package com.netease.mpay.widget;

import com.netease.mpay.Logger2;

public class BlockingResult<Result> {
    private final Object lock = new Object();
    private Result result = null;
    /**
     * 0 idle, 1 waiting in await, 2 result set or wait ended, 3 interrupted; await only waits from
     * state 0.
     */
    private int state = 0;
    private long timeout = 0;
    public BlockingResult(){}
    public BlockingResult setTimeout(long timeout){
        this.timeout = timeout;
        return this;
    }

    public void await(){
        synchronized (lock) {
            if(0 != state) return;
            state = 1;
            try {
                // A timeout of 0 is passed to wait unchanged and waits with no limit, the same as
                // a negative timeout. A result set before await leaves the state at 2, so await
                // returns at once.
                if(timeout >= 0) {
                    lock.wait(timeout);
                }
                else {
                    lock.wait();
                }
                state = 2;
            } catch (InterruptedException e) {
                state = 3;
                Logger2.log(e);
            }
        }
    }

    public void setResult(Result result){
        synchronized (lock){
            boolean needNoti = (1 == state) ? true : false;
            this.result = result;
            state = 2;
            if(needNoti)
                lock.notify();
        }
    }

    public Result getResult(){
        return result;
    }
}
