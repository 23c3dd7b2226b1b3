/*
 * Tracks one page API's request. markRequestStart records the start and sets loading.
 * markRequestFinish stores the elapsed milliseconds and clears loading.
 */
package com.netease.epay.sdk.base.speed;

/**
 * Timing of one API a timed page waits for.
 */
public class PageApiInfo {
    private final String api;
    private final boolean isOpt;
    private long startTime;
    private long costTime = -1;
    private boolean loading;

    public PageApiInfo(String api, boolean isOpt) {
        this.api = api;
        this.isOpt = isOpt;
    }

    public String getApi() {
        return api;
    }

    public boolean isOpt() {
        return isOpt;
    }

    /** Milliseconds the request took; -1 while it has not finished. */
    public long getCostTime() {
        return costTime;
    }

    public boolean isLoading() {
        return loading;
    }

    public void markRequestStart() {
        startTime = System.currentTimeMillis();
        loading = true;
    }

    public void markRequestFinish() {
        // For example, a start at 1000 and a finish at 1350 give 350; a new start keeps the old
        // cost until the next finish.
        costTime = System.currentTimeMillis() - startTime;
        loading = false;
    }
}
