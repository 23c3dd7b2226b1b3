/*
 * Collects the outcome of one AsyncTask2 run. runTask fills it through setData or setError, and
 * the result chain reads its public fields.
 */
package com.netease.mpay.login2.base;

/**
 * What a task's background step produced: the data on success, else the server code, the message,
 * the error kind for the callback and the cause (a ServerException, or data a hook put there).
 */
public class TaskResult<T> {
    public boolean success;
    public T data;
    public int code;
    public String message;
    /**
     * Starts as ERR_DEFAULT, so a failure set without setErrorCode still has a kind to report; a
     * success never reads it.
     */
    public ResultCallback2.ErrorCode errorCode = ResultCallback2.ErrorCode.ERR_DEFAULT;
    public Object exception;

    public TaskResult<T> setData(T data) {
        this.success = true;
        this.data = data;
        return this;
    }

    /**
     * Leaves data as it was and leaves errorCode to setErrorCode, which runTask chains only for
     * server errors.
     */
    public TaskResult<T> setError(int code, String message, Object exception) {
        this.success = false;
        this.code = code;
        this.message = message;
        this.exception = exception;
        return this;
    }

    public TaskResult<T> setErrorCode(ResultCallback2.ErrorCode errorCode) {
        this.errorCode = errorCode;
        return this;
    }
}
