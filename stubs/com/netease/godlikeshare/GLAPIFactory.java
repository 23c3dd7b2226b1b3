/*
 * Stand-in for the Godlike share SDK (com.netease.godlikeshare), which no registry serves. Only the members
 * the app calls. Behaves as the real SDK does when the Godlike app is not installed: nothing is sent.
 */
package com.netease.godlikeshare;

import android.content.Context;
import android.content.Intent;

public class GLAPIFactory {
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

            @Override
            public boolean handleIntent(Intent intent, IGLAPIEventHandler handler) {
                return false; // no result from the Godlike app in the intent
            }
        };
    }
}
