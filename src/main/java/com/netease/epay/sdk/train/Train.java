/*
 * Small builder that runs a Task through HttpClient and routes the result to an IReceiver. get
 * wraps the task and of sets the screen; exe then starts the request with a NetCallback that
 * forwards success and lets the receiver see failures first.
 */
package com.netease.epay.sdk.train;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * Runs one task for a screen: Train.get(task).of(activity).exe(receiver).
 */
public class Train<T> {
    private final Task<T> task;
    /**
     * Stays null unless of() is called before exe, and is handed to HttpClient as it is.
     */
    private FragmentActivity activity;

    private Train(Task<T> task) {
        this.task = task;
    }

    public static <T> Train<T> get(Task<T> task) {
        return new Train<>(task);
    }

    public Train<T> of(FragmentActivity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Every call starts a new request, reading the task's url and params at that moment.
     */
    public void exe(final IReceiver<T> receiver) {
        HttpClient.startRequest(task.url(), task.params(), false, activity, new NetCallback<T>() {
            @Override
            public Class targetResponseClass() {
                return task.responseClass();
            }

            @Override
            public boolean parseFailureBySelf(NewBaseResponse response) {
                // Short-circuits: when the receiver handles the failure, the default handling is
                // skipped; otherwise it runs.
                return receiver.fall(response, new IReceiver.OtherCase()) || super.parseFailureBySelf(response);
            }

            @Override
            public void success(FragmentActivity activity, T t) {
                receiver.success(t);
            }
        });
    }
}
