// Stand-in for the ByteDance game SDK (com.bytedance.ttgame.tob), which no public registry serves: the callers' members only.
// Without Douyin the authorisation alert cannot be shown.
package com.bytedance.ttgame.tob.doulink;

import android.content.Context;

public class DoulinkSDK {
    public interface OAuthCallback {
        void onResult(boolean success, String message);
    }

    public static boolean showOAuthAlert(Context context, String authUrl, OAuthCallback callback) {
        return false;
    }

    public static void handleOAuthResult(Context context, boolean success) {
    }
}
