/*
 * Stand-in for the Douyin (ByteDance) Open SDK, which no registry serves. Only the members the app calls.
 * Behaves as the real SDK does when the Douyin app is not installed: nothing is sent, no result comes back.
 */
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    /** Type of authorization requests and responses. */
    public static final int TYPE = 2;

    public static class Request extends BaseReq {
        public String scope;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Response extends BaseResp {
        public String authCode;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
