/*
 * Declares the two outcomes of a screenless login: a User on success, or an error string on
 * failure.
 */
package com.netease.mpay;

/** Result of a login run without a screen. */
public interface BackgroundAuthenticationCallback {
    void onLoginSuccess(User user);

    void onLoginFail(String error);
}
