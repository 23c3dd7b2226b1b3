/*
 * Abstract base for realname-related tasks. It holds the session key, app id and request code
 * given at construction; the activity, account and tag supplied later through init; and a result
 * token and account stored by setResult. Subclasses supply a type number, the execute step for a
 * guest id, and the retry and error policy.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.ResultCallback2;

abstract public class RealnameTask {
    String sessionKey;
    String appId;
    String account;
    String tag;
    LoginAccount result;
    String resultToken;
    Activity activity;
    Integer requestCode;

    RealnameTask(String sessionKey, String appId, Integer code) {
        this.sessionKey = sessionKey;
        this.appId = appId;
        this.requestCode = code;
    }

    abstract int getType();

    /**
     * Must run before execute in subclasses that use activity; AgeDetectTask, for example, passes
     * it to the realname API.
     */
    void init(Activity activity, String account, String tag) {
        this.activity = activity;
        this.account = account;
        this.tag = tag;
    }

    abstract void execute(String guestId);

    void setResult(String token, LoginAccount info) {
        this.resultToken = token;
        this.result = info;
    }

    abstract boolean shouldRetry(ResultCallback2.ErrorCode code, String message);

    abstract void onError(ResultCallback2.ErrorCode code, String message);
}
