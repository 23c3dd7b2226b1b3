/*
 * Keeps the last upload time in epoch milliseconds taken from the system clock.
 */
package com.netease.mpay.account.model;

/**
 * When the one-pass mobile was last uploaded; a new upload is due once the configured interval
 * (seconds) has passed.
 */
public class SnsapiMobileInfo {
    public long lastUploadTime;

    public boolean needUpload(long intervalSeconds) {
        // The comparison is in milliseconds: an interval of 3600 means 3,600,000 ms, and with
        // lastUploadTime 0 an upload is due at once.
        return System.currentTimeMillis() - lastUploadTime >= intervalSeconds * 1000L;
    }

    public void markUploaded() {
        lastUploadTime = System.currentTimeMillis();
    }
}
