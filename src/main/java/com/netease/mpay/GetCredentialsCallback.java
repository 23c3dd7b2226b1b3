/*
 * Declares the two results of a credentials request: a string map on success, or one
 * GetCredentialsErrCode value on failure.
 */
package com.netease.mpay;

import java.util.HashMap;

/** Third-party credentials (e.g. an auth code under "code"), or why there are none. */
public interface GetCredentialsCallback {
    void onSuccess(HashMap<String, String> data);

    void onFail(GetCredentialsErrCode errCode);
}
