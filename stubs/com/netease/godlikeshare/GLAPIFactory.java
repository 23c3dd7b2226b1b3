/*
 * Stand-in for the Godlike share SDK (com.netease.godlikeshare), which no registry serves. Only the members
 * the app calls. Behaves as the real SDK does when the Godlike app is not installed: nothing is sent.
 * handleIntent reads the answer an intent to the entry activity carries.
 */
package com.netease.godlikeshare;

import android.content.Context;
import android.content.Intent;

public class GLAPIFactory {
    // Extras of the answer intent the Godlike app sends back to the entry activity.
    private static final String KEY_ERROR_CODE = "_gl_resp_error_code";
    private static final String KEY_ERROR_MESSAGE = "_gl_resp_error_message";

    public static IGodLikeOpenApi createGLAPI(String appId, Context context) {
        return new IGodLikeOpenApi() {
            @Override
            public boolean registerApp(String id) {
                return false; // Godlike app not installed
            }

            @Override
            public boolean isGLInstalled() {
                return false;
            }

            @Override
            public boolean isGLSupportApi() {
                return false;
            }

            @Override
            public boolean sendRequest(BaseReq req) {
                return false;
            }

            /** Reads the answer the Godlike app put into the intent; an intent without one is ignored. */
            @Override
            public boolean handleIntent(Intent intent, IGLAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(KEY_ERROR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                };
                resp.errorCode = intent.getIntExtra(KEY_ERROR_CODE, 0);
                resp.errorMessage = intent.getStringExtra(KEY_ERROR_MESSAGE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
