/*
 * Stand-in for the native network-detect SDK (com.netease.ngdetect), a device/native library that no
 * registry serves. Only the members the app calls. Its native library is not in this build: init and
 * props are kept, nothing is measured, and a diagnosis reports a failed upload.
 */
package com.netease.ngdetect.jni;

import android.content.Context;

import com.netease.ngdetect.jni.listener.SetLogHookCallback;
import com.netease.ngdetect.jni.listener.UploadDataCallback;

import java.util.HashMap;
import java.util.Map;

public class DetectProxy {
    private final Map<String, String> props = new HashMap<>();
    private SetLogHookCallback logHook;
    private UploadDataCallback uploadCallback;

    public DetectProxy(Context context) {
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public void detectInit(String product, String groupId, boolean oversea) {
        if (logHook != null) {
            logHook.send("detectInit: native detect library not available");
        }
    }

    public void setLogHook(SetLogHookCallback callback) {
        this.logHook = callback;
    }

    public void setUploadCallback(UploadDataCallback callback) {
        this.uploadCallback = callback;
    }

    public void diagnose(int scene, String detectModel) {
        if (uploadCallback != null) {
            uploadCallback.upload(false, "-1", "native detect library not available");
        }
    }
}
