/*
 * Stand-in for the native network-detect SDK (com.netease.ngdetect), a device/native library that no
 * registry serves. Only the members the app calls. Its native library is not in this build: init and
 * props are kept, nothing is measured, and a diagnosis reports a failed upload.
 */
package com.netease.ngdetect.jni.listener;

public interface SetLogHookCallback {
    void send(String msg);
}
