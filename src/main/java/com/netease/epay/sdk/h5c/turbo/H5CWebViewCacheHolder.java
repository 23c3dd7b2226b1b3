package com.netease.epay.sdk.h5c.turbo;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Looper;

import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.h5c.view.H5cWebView;

/**
 * Keeps one process-wide spare web view that pages can take instead of building their own. prepare
 * records whether reuse is on and, when it is, creates the spare at the main thread's next idle
 * moment using the application context. obtain hands the spare out by swapping its wrapper's base
 * context to the caller's context. destroy frees the spare and turns reuse off until prepare runs
 * again.
 */
public class H5CWebViewCacheHolder {
    public static final String TAG = "H5CWebViewCacheHolder";
    private static H5CWebViewCacheHolder instance;
    private H5cWebView reusableWebView = null;
    private boolean enableWebViewPrepare = false;

    private H5cWebView create(MutableContextWrapper ctx) {
        return new H5cWebView(ctx);
    }

    /**
     * Creates the single instance lazily, locking only while it is unset and checking again inside
     * the lock so that two threads cannot both create one.
     */
    public static H5CWebViewCacheHolder getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (H5CWebViewCacheHolder.class) {
            if (instance == null) {
                instance = new H5CWebViewCacheHolder();
            }
        }
        return instance;
    }

    private void preInitWebView(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        // Does nothing when a spare already exists, so an earlier obtain or a repeated idle
        // callback keeps the current view.
        if (reusableWebView != null) {
            return;
        }
        LogUtil.i("start create H5CWebView");
        // 使用MutableContextWrapper包装,以便复用时切换真实的context
        reusableWebView = create(new MutableContextWrapper(context));
        LogUtil.i("create H5CWebView success");

    }


    public void destroy() {
        try {
            LogUtil.i("destroy H5CWebViewCacheHolder");
            if (reusableWebView != null) {
                reusableWebView.removeAllViews();
                reusableWebView.destroy();
                reusableWebView = null;
            }
            enableWebViewPrepare = false;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }


    /**
     * With reuse off, every call builds a fresh view. With reuse on, the spare is handed out only
     * while its wrapper still points at the application context. The first call after prepare
     * swaps it to the caller's context and returns it. A second call then sees that context
     * instead and falls back to a new view bound directly to the caller.
     */
    public H5cWebView obtain(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // 如果没有开启预加载功能,则直接返回新的webview
        if (!enableWebViewPrepare) {
            return new H5cWebView(context);
        }
        if (reusableWebView == null) {
            // 创建webview时,可以使用applicationContext
            reusableWebView = create(new MutableContextWrapper(context.getApplicationContext()));
            LogUtil.i("not hit reusableWebView cache, create a new H5CWebView");
        } else {
            LogUtil.i("hit reusableWebView cache");
        }

        // 获取H5cWebView内部的context
        Context webViewContext = reusableWebView.getContext();
        if (webViewContext instanceof MutableContextWrapper) {
            // 如果是MutableContext
            MutableContextWrapper webViewMutableContext = (MutableContextWrapper) webViewContext;
            // 获取MutableContext绑定的真实的Context
            Context webViewRealContext = webViewMutableContext.getBaseContext();
            // 只有webview内部绑定的真实Context是applicationContext时,才切换为新的context并复用该webview
            if (webViewRealContext == context.getApplicationContext()) {
                webViewMutableContext.setBaseContext(context);
                return reusableWebView;
            }

        }

        // 无法复用时，退化到直接使用新的context创建
        return new H5cWebView(context);
    }

    public void prepare(Context context, boolean enableWebViewPrepare) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        this.enableWebViewPrepare = enableWebViewPrepare;
        // 如果没有开启预加载功能,则直接返回
        if (!enableWebViewPrepare) {
            return;
        }
        LogUtil.i("prepare H5CWebViewCache");
        Context appContext = context.getApplicationContext();
        // The idle handler returns false so it runs once. Called from a background thread below
        // API 23, prepare creates no spare, and obtain then builds one on demand.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Looper.myQueue().addIdleHandler(() -> {
                // 这里用到了context,注意防止出现内存泄漏
                preInitWebView(appContext);
                return false;
            });
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                    // 这里用到了context,注意防止出现内存泄漏
                    preInitWebView(appContext);
                    return false;
                });
            }
        }
    }
}
