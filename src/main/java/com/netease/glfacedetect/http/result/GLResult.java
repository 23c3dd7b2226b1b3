/*
 * Pairs the envelope with an optional typed payload; the one-argument constructor leaves data null
 * for failures or payload-less calls.
 */
package com.netease.glfacedetect.http.result;

/** A request's envelope with the "result" payload processed (null when absent or failed). */
public class GLResult<T> {
    public final GLProtoResult proto;
    public final T data;

    public GLResult(GLProtoResult proto) {
        this(proto, null);
    }

    public GLResult(GLProtoResult proto, T data) {
        this.proto = proto;
        this.data = data;
    }
}
