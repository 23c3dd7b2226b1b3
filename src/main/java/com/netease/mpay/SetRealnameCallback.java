/*
 * The interface has a single method, so a lambda can implement it.
 */
package com.netease.mpay;

/** End of the realname flow; see MpayApi.RealnameStatus for the status values. */
public interface SetRealnameCallback {
    void onFinish(int status);
}
