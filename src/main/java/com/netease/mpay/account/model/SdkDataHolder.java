/*
 * Holds one SdkData reference in memory; it is null until setData is called.
 */
package com.netease.mpay.account.model;

/**
 * Keeps the last SdkData the service gave.
 */
public class SdkDataHolder {
    private SdkData data;

    public SdkData getData() {
        return data;
    }

    public void setData(SdkData data) {
        this.data = data;
    }
}
