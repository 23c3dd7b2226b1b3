/*
 * Thin forwarder that passes the context and the JSON download calls to DownloadCompat.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.download.listener.DownloadListener;
import com.netease.ntunisdk.orbitv3.compat.DownloadCompat;

/**
 * The downloader behind SdkMgr.getDLInst(): hands the context and the JSON calls to
 * DownloadCompat, with the listener set here.
 */
public class DownloadInst {
    private DownloadListener listener;

    public void setContext(Context ctx) {
        DownloadCompat.setContext(ctx);
    }

    public void setDownloadCallback(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the listener stored at the time of the call; if none was set, null is passed on.
     */
    public void extendFunc(String json) {
        DownloadCompat.extendFunc(json, listener);
    }
}
