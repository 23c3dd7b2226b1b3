/*
 * Always returns null for the interceptor, so callers must treat null as sending without a
 * security channel.
 */
package com.netease.epay.sdk.base.network.security;

import android.app.Application;

import com.netease.epay.okhttp3.Interceptor;

/**
 * The network interceptor of a security channel. This build has no channel module, so requests go
 * without one.
 */
public class SecurityChannelUtil {

    public static Interceptor securityChannelInterceptor(Application application) {
        return null;
    }
}
