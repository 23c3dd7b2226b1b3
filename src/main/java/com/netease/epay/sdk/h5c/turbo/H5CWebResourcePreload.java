/*
 * Loads a fixed preload page into a hidden web view once the main thread is idle, so that its
 * resources are fetched before the page is first shown. The constructor adjusts the URL's host to
 * match the SDK's configured environment, and the web view is kept until destroy releases it.
 */
package com.netease.epay.sdk.h5c.turbo;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.h5c.view.H5cWebView;

/**
 * 预加载webview页面，使其在第一次访问前，先加载起来，等用户访问时直接展示
 */
public class H5CWebResourcePreload {
    public static final String TAG = "H5CWebResourcePreload";
    private String prloadResUrl = "https://wallet.example/h5Main/transferPage/preload";
    private H5cWebView backStageWebView = null;

    public H5CWebResourcePreload() {
        // 适配环境
        prloadResUrl = rebuildUrl("https://wallet.example/h5Main/transferPage/preload");
    }

    /**
     * Creates the web view on first use, with a MutableContextWrapper around the given context; on
     * later calls it reloads the same URL into the existing view.
     */
    private void preload(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        LogUtil.i("start load resource: %s", prloadResUrl);
        if (backStageWebView == null) {
            backStageWebView = new H5cWebView(new MutableContextWrapper(context));
            backStageWebView.loadUrl(prloadResUrl);
        } else {
            backStageWebView.loadUrl(prloadResUrl);
        }
    }

    public void destroy() {
        try {
            LogUtil.i("destroy H5CWebResourcePreload");
            if (backStageWebView != null) {
                backStageWebView.removeAllViews();
                backStageWebView.destroy();
                backStageWebView = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * 重新构建的URL的域名,使其跟sdk设置的域名环境一致
     *
     * @param originUrl 原始URL
     * @return url with env host
     */
    public String rebuildUrl(String originUrl) {
        try {
            String environmentUrl = SdkConfig.getUrl();
            if (!environmentUrl.startsWith("https://wallet.example/") && originUrl.startsWith("https://wallet.example/")) {
                // 从sdk环境中获取域名
                Uri sdkUri = Uri.parse(environmentUrl);
                String host = sdkUri.getHost();
                return originUrl.replace("wallet.example", host);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return originUrl;
    }


    /**
     * 开始预加载
     */
    public void start(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        LogUtil.i("start H5CWebResourcePreload");
        Context appContext = context.getApplicationContext();
        // The idle handler returns false so it runs only once. Off the main thread, the main
        // looper's queue is reached through getQueue, which exists only from API 23, so on older
        // devices nothing is scheduled.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Looper.myQueue().addIdleHandler(() -> {
                // 这里用到了context,注意防止出现内存泄漏
                preload(appContext);
                return false;
            });
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                    // 这里用到了context,注意防止出现内存泄漏
                    preload(appContext);
                    return false;
                });
            }
        }
    }

}
