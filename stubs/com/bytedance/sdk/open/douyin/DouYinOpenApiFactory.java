/*
 * Stand-in for the Douyin (ByteDance) Open SDK, which no registry serves. Only the members the app calls.
 * Behaves as the real SDK does when the Douyin app is not installed: nothing is sent. handleIntent reads the
 * answer an intent to the entry activity carries, as the real SDK does.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    // Extras of the answer intent the Douyin app sends back to the entry activity.
    private static final String KEY_TYPE = "_bytedance_params_type";
    private static final String KEY_ERROR_CODE = "_bytedance_params_error_code";
    private static final String KEY_ERROR_MSG = "_bytedance_params_error_msg";
    private static final String KEY_AUTH_CODE = "_bytedance_params_authcode";
    private static final String KEY_SUB_ERROR_CODE = "_aweme_open_sdk_params_sub_error_code";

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

            /** Reads the answer the Douyin app put into the intent; an intent without one is an error intent. */
            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                int type = intent == null ? 0 : intent.getIntExtra(KEY_TYPE, 0);
                BaseResp resp;
                if (type == Share.TYPE) {
                    Share.Response share = new Share.Response();
                    share.subErrorCode = intent.getIntExtra(KEY_SUB_ERROR_CODE, 0);
                    resp = share;
                } else if (type == Authorization.TYPE) {
                    Authorization.Response auth = new Authorization.Response();
                    auth.authCode = intent.getStringExtra(KEY_AUTH_CODE);
                    resp = auth;
                } else {
                    handler.onErrorIntent(intent);
                    return false;
                }
                resp.errorCode = intent.getIntExtra(KEY_ERROR_CODE, 0);
                resp.errorMsg = intent.getStringExtra(KEY_ERROR_MSG);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
