/*
 * Only holds the callback type through which an identification result is delivered.
 */
package com.netease.gl.glidentify.utils;

public class GLIdentifyProfile {
    public interface IdentifyResultExtCallBack {
        void onResult(int code, boolean isCompliance, String message);
    }
}
