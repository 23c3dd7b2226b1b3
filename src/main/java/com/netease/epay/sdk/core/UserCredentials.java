/*
 * Opaque credential value for the host app. Each static factory fills a UserCredentialsInternal of
 * one login type with the fields that type uses. The private constructor makes these factories the
 * only way to create one. intern() is package-private, so only core-package code such as Epay can
 * read the wrapped value.
 */
package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;

/**
 * The user's credentials as the host app gives them (EpayHelper.initUser).
 */
public class UserCredentials {
    private final UserCredentialsInternal internal;

    private UserCredentials(UserCredentialsInternal internal) {
        this.internal = internal;
    }

    /** A URS account: login id, token and key. */
    public static UserCredentials initWithToken(String loginId, String loginToken, String loginKey) {
        UserCredentialsInternal credentials = new UserCredentialsInternal(UserCredentialsInternal.LoginType.TOKEN);
        credentials.loginId = loginId;
        credentials.loginToken = loginToken;
        credentials.loginKey = loginKey;
        return new UserCredentials(credentials);
    }

    /** A URS session cookie (NTES_SESS) of the user with this id. */
    public static UserCredentials initWithCookie(String cookie, String uid) {
        UserCredentialsInternal credentials = new UserCredentialsInternal(UserCredentialsInternal.LoginType.COOKIE);
        credentials.cookie = cookie;
        // This factory always sets the cookie type to NTES_SESS, and the uid goes into loginId.
        credentials.cookieType = "NTES_SESS";
        credentials.loginId = uid;
        return new UserCredentials(credentials);
    }

    /** An account of the host app, known by its id alone. */
    public static UserCredentials initWithAccountId(String accountId) {
        UserCredentialsInternal credentials = new UserCredentialsInternal(UserCredentialsInternal.LoginType.THIRD_PARTY);
        credentials.outerAccountId = accountId;
        return new UserCredentials(credentials);
    }

    UserCredentialsInternal intern() {
        return internal;
    }

    @Override
    public String toString() {
        // Delegates to the wrapped object's toString; String.valueOf yields "null" instead of
        // throwing if internal is null.
        return String.valueOf(internal);
    }
}
