/*
 * Passes the context and the two game strings straight to ServerClient and adds nothing else.
 */
package com.netease.mpay.server;

import android.app.Activity;
import android.content.Context;

/**
 * The service client (ServerClient) under the name and constructor its callers use.
 */
public class ApiClient<T> extends ServerClient<T> {
    public ApiClient(Context context, String gameId, String gameKey) {
        super(context, gameId, gameKey);
    }
}
