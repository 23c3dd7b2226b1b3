/*
 * onSuccess returns the user id together with its device id, and onFailure returns an int code
 * with reason text.
 */
package com.netease.mpay;

/** The account system's device id for a user. */
public interface UrsDeviceIdCallback {
    void onSuccess(String userId, String deviceId);

    void onFailure(int code, String reason);
}
