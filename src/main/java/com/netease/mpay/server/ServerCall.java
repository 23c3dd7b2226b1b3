/*
 * Exposes ServerClient under the ServerCall name, with one extra constructor for tasks that hold
 * an activity and a task name.
 */
package com.netease.mpay.server;

import android.app.Activity;
import android.content.Context;

/**
 * The service client (ServerClient) under the name and constructor its callers use.
 */
public class ServerCall<T> extends ServerClient<T> {
    public ServerCall(Context context, String gameId, String gameKey) {
        super(context, gameId, gameKey);
    }

    /** For tasks that pass their own context and task name. */
    public ServerCall(Activity activity, Context context, String taskName) {
        // A null context falls back to the activity, gameId stays null, and the task name is
        // stored as gameKey.
        super(context != null ? context : activity, null, taskName);
    }
}
