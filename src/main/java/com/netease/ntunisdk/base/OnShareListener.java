/*
 * SdkBase runs it on the thread chosen when it was registered.
 */
package com.netease.ntunisdk.base;

/** Result of ntShare, as the share channel reports it through shareFinished. */
public interface OnShareListener {
    void onShareFinished(boolean success);
}
