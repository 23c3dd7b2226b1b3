/*
 * Implementations read the response body and decide by the returned flag whether the download
 * counts as stored.
 */
package com.dev.downloader.callback;

import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

/**
 * Consumes the body of a GET response; returns true when the body was stored completely.
 */
public interface ResponseIoCallback {
    boolean onResponse(Call call, Response response) throws IOException;
}
