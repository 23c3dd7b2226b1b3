// Stand-in for the ByteDance game SDK (com.bytedance.ttgame.tob), which no public registry serves: the callers' members only.
package com.bytedance.ttgame.tob.optional.aweme.api.responce;

public class AuthResponse {
    public String authCode;
    private final boolean cancel;

    public AuthResponse(String authCode, boolean cancel) {
        this.authCode = authCode;
        this.cancel = cancel;
    }

    public boolean isSuccess() {
        return !cancel && authCode != null;
    }

    public boolean isCancel() {
        return cancel;
    }

    @Override
    public String toString() {
        return "AuthResponse{cancel=" + cancel + "}";
    }
}
