// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no public registry serves: the callers' members only.
// It answers as the SDK does when Weibo is not installed and the user leaves the web authorisation: onCancel.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            // The real Weibo SDK keeps the app key and AuthInfo here for later authorisation. This
            // stub ignores both arguments.
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
            }

            @Override
            public void authorize(Activity activity, final WbAuthListener listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel();
                    }
                });
            }

            // The real SDK uses this activity result to finish a client-app authorisation and call
            // the listener. This stub does nothing with it.
            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
