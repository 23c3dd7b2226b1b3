/*
 * SdkBase calls it after resetting the main channel's login state, whatever the code.
 */
package com.netease.ntunisdk.base;

/** Logout result of the channel. */
public interface OnLogoutDoneListener {
    void logoutDone(int code);
}
