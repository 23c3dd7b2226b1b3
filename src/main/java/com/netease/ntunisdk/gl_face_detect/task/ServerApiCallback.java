/*
 * Receives a task's outcome: a typed result, or an error code and message.
 */
package com.netease.ntunisdk.gl_face_detect.task;

public interface ServerApiCallback<Data> {
    void onSuccess(Data data);
    void onFailure(int errorCode, String errorMsg);
}
