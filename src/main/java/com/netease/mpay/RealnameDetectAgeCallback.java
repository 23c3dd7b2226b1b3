/*
 * The age info arrives as a single String, and it is left to the receiver to read.
 */
package com.netease.mpay;

/** Age check of the realname data: the age info, or an error code and text. */
public interface RealnameDetectAgeCallback {
    void onResult(String info);

    void onError(int code, String message);
}
