/*
 * Each constructor sets one field and leaves the other null, so a non-null getCommError() marks a
 * request that got no answer.
 */
package com.netease.glfacedetect.http.result;

/** The raw outcome of a request: the answer text, or the error when there was none. */
public class GLResp {
    private final String proto;
    private final GLCommError commError;

    public GLResp(GLCommError commError) {
        this.proto = null;
        this.commError = commError;
    }

    /**
     * A null text here leaves both fields null.
     */
    public GLResp(String proto) {
        this.proto = proto;
        this.commError = null;
    }

    public String getProto() {
        return proto;
    }

    public GLCommError getCommError() {
        return commError;
    }
}
