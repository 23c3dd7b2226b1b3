/*
 * Stand-in for the Douyin (ByteDance) Open SDK, which no registry serves. Only the members the app calls.
 * Behaves as the real SDK does when the Douyin app is not installed: nothing is sent, no result comes back.
 */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    /** Type of share requests and responses. */
    public static final int TYPE = 4;

    public static class Request extends BaseReq {
        public boolean newShare;
        public ShareParam shareParam;
        public ArrayList<String> mHashTagList;
        public MediaContent mMediaContent;
        public MicroAppInfo mMicroAppInfo;
        public String mState;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Response extends BaseResp {
        public int subErrorCode;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
