/*
 * Stand-in for the Douyin (ByteDance) Open SDK, which no registry serves. Only the members the app calls.
 * Behaves as the real SDK does when the Douyin app is not installed: nothing is sent, no result comes back.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean share(Share.Request request) {
                return false; // Douyin app not installed
            }

            @Override
            public boolean authorize(Authorization.Request request) {
                return false; // Douyin app not installed
            }

            @Override
            public boolean isAppSupportShare() {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                return false; // no result from the Douyin app in the intent
            }
        };
    }
}
