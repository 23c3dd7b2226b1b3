/*
 * Fails a request early with NoNetworkException when no network is available, or when its tagged
 * task is wifi-only and wifi is not available; otherwise the request passes on unchanged.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.exception.NoNetworkException;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.ConnectivityUtil;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class NetworkCheckInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!ConnectivityUtil.isNetworkAvailable()) {
            throw new NoNetworkException("network unavailable");
        }

        ItemTask task = chain.request().tag(ItemTask.class);
        // Requests without an ItemTask tag skip the wifi-only check.
        if (task != null && task.downFile.base.wifionly && !ConnectivityUtil.isWifiAvailable()) {
            throw new NoNetworkException("network unavailable");
        }

        return chain.proceed(chain.request());
    }
}
