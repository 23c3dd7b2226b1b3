/*
 * Base for server tasks that report one typed result through a stored callback.
 */
package com.netease.ntunisdk.gl_face_detect.task;

abstract class BaseTask<Data> {

    protected ServerApiCallback<Data> mCallback;

    BaseTask(ServerApiCallback<Data> callback){
        mCallback = callback;
    }

    public abstract void execute();
}
