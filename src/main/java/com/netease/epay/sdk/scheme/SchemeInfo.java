/*
 * Holds one scheme call's parameters as public fields and turns the login fields into
 * UserCredentials. toUserInfo chooses one form of login by a fixed precedence.
 */
package com.netease.epay.sdk.scheme;

import android.text.TextUtils;

import com.netease.epay.sdk.core.UserCredentials;

/** One call of the SDK by scheme (SchemeHandler.dispatch): the business, its order or card, and the user. */
public class SchemeInfo {
    public String businessType;
    public String orderId;
    public String quickPayID;
    public String bankId;
    public String passwdFreePayId;
    public String amount;
    public String uuid;
    public String certNo;
    public String trueName;
    public String customServiceUrl;
    public String crosId;
    public boolean invokeByEpay;
    public String language;
    public String appParam;
    public String platformSign;
    public String bizParamInfo;
    /** The user: a URS cookie, or a URS token with its key, of loginId; or an account of the app. */
    public String loginId;
    public String cookie;
    public String loginToken;
    public String loginKey;
    public String accountId;

    /** The user's credentials; null when the scheme names no user. */
    public UserCredentials toUserInfo() {
        // Cookie wins over token, and token over account id. For example, cookie "c" and
        // loginToken "t" both set gives a cookie credential, and the token is ignored.
        if (!TextUtils.isEmpty(cookie)) {
            return UserCredentials.initWithCookie(cookie, loginId);
        } else if (!TextUtils.isEmpty(loginToken)) {
            // loginKey is read only on this token path.
            return UserCredentials.initWithToken(loginId, loginToken, loginKey);
        } else if (!TextUtils.isEmpty(accountId)) {
            return UserCredentials.initWithAccountId(accountId);
        }
        return null;
    }
}
