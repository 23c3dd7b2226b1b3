/*
 * Exposes ServerClient under the RequestExecutor name with the (context, gameId, gameKey)
 * constructor, and adds an execute that takes an extra flag and passes the request straight to
 * send.
 */
package com.netease.mpay.server;

import android.app.Activity;
import android.content.Context;

/**
 * The service client (ServerClient) under the name and constructor its callers use.
 */
public class RequestExecutor<T> extends ServerClient<T> {
    public RequestExecutor(Context context, String gameId, String gameKey) {
        super(context, gameId, gameKey);
    }

    /** forceUpdate asks for a fresh answer; every call already goes to the server. */
    public T execute(com.netease.mpay.server.request.ApiRequest<T> request, boolean forceUpdate) throws ServerException {
        return send(request);
    }
}
