/*
 * Runs a given Runnable on BaseTask's background path and returns null. Any exception the runnable
 * throws propagates out of doInBackground.
 */
package com.netease.mpay.login2;

import com.netease.mpay.login2.task.BaseTask;

public class RunnableAsyncTask extends BaseTask {
    private Runnable runnable;

    public RunnableAsyncTask(Runnable runnable) {
        this.runnable = runnable;
    }

    protected Void runInBackground(Void... params) {
        runnable.run();
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground((Void[]) params);
    }
}
