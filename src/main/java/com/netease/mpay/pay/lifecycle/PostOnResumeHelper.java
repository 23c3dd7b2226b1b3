/*
 * Lets callers queue work until the given activity is resumed, and runs it at once if the activity
 * is already resumed. A lifecycle observer tracks a resumed flag: ON_RESUME sets it and drains the
 * queue in order, and ON_PAUSE clears it. postOnResume reads the same flag to choose between
 * running the task now or queueing it.
 */
package com.netease.mpay.pay.lifecycle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.netease.mpay.Logger2;

import java.util.LinkedList;
import java.util.Queue;

public class PostOnResumeHelper {
    private final FragmentActivity activity;
    /**
     * FIFO queue of tasks posted while not resumed; each is removed as it runs, so it runs only
     * once.
     */
    private final Queue<Runnable> pendingTasks = new LinkedList<>();
    private boolean resumed = false;

    public PostOnResumeHelper(FragmentActivity activity) {
        this.activity = activity;
        // Registered before the flag is read below, so no resume event can fall between the two
        // steps.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            private void onResumed() {
                Logger2.log("OnResumeObserver onResume");
                resumed = true;

                // run pending tasks
                while (!pendingTasks.isEmpty()) {
                    // poll removes the task before running it, so a task that posts again while
                    // resumed runs directly instead of being queued twice.
                    final Runnable task = pendingTasks.poll();
                    execute(task);
                }
            }

            private void onPaused() {
                Logger2.log("OnResumeObserver onPause");
                resumed = false;
            }

            private void onDestroyed() {

            }

            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    onResumed();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    onPaused();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    onDestroyed();
                }
            }
        });

        // Reads the current state so a helper created on an already resumed activity runs posted
        // tasks immediately instead of waiting for the next ON_RESUME.
        resumed = activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    private void execute(Runnable task) {
        Logger2.log("OnResumeObserver execute... " + task);
        // Queued null tasks are logged and skipped.
        if (task != null) {
            task.run();
        }
    }

    /**
     * post runnable to run when the activity's onResume() is triggered
     */
    public void postOnResume(Runnable task) {
        Logger2.log("OnResumeObserver postOnResume...");
        if (resumed) {
            Logger2.log("OnResumeObserver postOnResume... direct execute");
            // activity already resumed, execute it immediately
            execute(task);
        } else {
            // activity is not resumed yet so store the task into the queue
            pendingTasks.add(task);
        }
    }
}
