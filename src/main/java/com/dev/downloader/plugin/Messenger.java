/*
 * Single instance that always reports itself not ready, so callers send reports over HTTP; action
 * only logs the target url.
 */
package com.dev.downloader.plugin;

import com.dev.downloader.utils.LogUtil;

/**
 * Hand-off point for reports to a host-side uploader. No uploader is registered in this app, so it
 * is never ready and reports go out over HTTP (ReportTask).
 */
public class Messenger {
    private static final Messenger instance = new Messenger();

    public static Messenger getInstance() {
        return instance;
    }

    public boolean ready() {
        // A constant false; callers check it before calling action.
        return false;
    }

    public void action(String url, String json) {
        LogUtil.w("Messenger", "no uploader for report to " + url);
    }
}
