/*
 * Adds the SDK's web settings, a MoltHybrid bridge and a destroyed flag to WebView, and leaves
 * page handling to subclasses. setHyBridConfigs runs before loading: it turns on JavaScript and
 * DOM storage and sets up the bridge with version -1. initBridge sets up the bridge again with a
 * page's version.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.molt.MoltHybrid;

/**
 * The SDK's web view: JavaScript and DOM storage on, the JS bridge (MoltHybrid) set up by
 * setHyBridConfigs, and isDestroy once destroyed.
 */
public abstract class BaseWebView extends WebView {
    protected boolean isDestroy;
    /**
     * One bridge per view, made together with the view and reused by both setup calls.
     */
    protected final MoltHybrid hybrid = new MoltHybrid();

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context) {
        super(context);
    }

    /** Turns on what the SDK's pages need and the JS bridge; the url is the page to be loaded. */
    public void setHyBridConfigs(String url) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        hybrid.initJSBridge(this, -1);
    }

    /** Injects the bridge script of the given version into the loaded page. */
    public void initBridge(int version) {
        hybrid.initJSBridge(this, version);
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    @Override
    public void destroy() {
        // The flag is set before super.destroy(), so it already reads true during teardown and
        // after it.
        isDestroy = true;
        super.destroy();
    }
}
