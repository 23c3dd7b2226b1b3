/*
 * In SdkBase.ntInit only the main channel's result reaches this listener.
 */
package com.netease.ntunisdk.base;

/** Called once a channel has finished its init; code 0 means success. */
public interface OnFinishInitListener {
    void finishInit(int code);
}
