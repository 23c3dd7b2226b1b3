/*
 * Starts the web speed-up features chosen in the config and tears them down again. A null context
 * throws and a null config does nothing. Otherwise web view reuse is prepared first, then DNS
 * prefetch and page preload run when their flags are set.
 */
package com.netease.epay.sdk.h5c.turbo;

import android.content.Context;

import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.WebTurboConfig;

public class H5CWebTurbo extends AbsWebTurbo {
    private H5CDnsPrefetch dnsPrefetch = new H5CDnsPrefetch();
    private H5CWebResourcePreload webResourcePreload = new H5CWebResourcePreload();

    @Override
    public void init(Context applicationCtx, WebTurboConfig config) {
        if (applicationCtx == null) {
            throw new IllegalArgumentException("context is null");
        }

        if (config == null) {
            return;
        }

        // 准备webview复用功能
        H5CWebViewCacheHolder.getInstance().prepare(applicationCtx, config.enableWebViewPrepare);

        // 预取dns
        if (config.enableDnsPrefetch && dnsPrefetch != null) {
            dnsPrefetch.start();
        }

        // 预加载h5页面资源
        if (config.enableWebResourcePreload && webResourcePreload != null) {
            webResourcePreload.start(applicationCtx);
        }

    }

    /**
     * Clears both helpers, so a later init on this object starts neither DNS prefetch nor preload,
     * though web view reuse can still be prepared.
     */
    @Override
    public void destroy() {
        // 销毁webview复用功能
        H5CWebViewCacheHolder.getInstance().destroy();
        // 销毁dns预取
        dnsPrefetch = null;

        // 销毁webview预加载功能
        if (webResourcePreload != null) {
            webResourcePreload.destroy();
            webResourcePreload = null;
        }
    }

}
