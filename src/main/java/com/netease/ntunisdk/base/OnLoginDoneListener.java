/*
 * In SdkBase, login plugins may replace the code before this listener sees it.
 */
package com.netease.ntunisdk.base;

/** Login result of the channel, one of the ConstProp login codes. */
public interface OnLoginDoneListener {
    void loginDone(int code);
}
