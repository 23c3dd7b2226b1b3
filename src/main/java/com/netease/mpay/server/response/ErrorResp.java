/*
 * An error reply that counts as empty when its message is null or empty, regardless of its codes.
 */
package com.netease.mpay.server.response;

import android.text.TextUtils;

public class ErrorResp extends BaseResponse2 {
    public int errorCode;
    public String code;
    public String message;
    public boolean isEmpty() {
        return TextUtils.isEmpty(message);
    }
}
