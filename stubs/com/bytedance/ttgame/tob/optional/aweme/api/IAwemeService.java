// Stand-in for the ByteDance game SDK (com.bytedance.ttgame.tob), which no public registry serves: the callers' members only.
package com.bytedance.ttgame.tob.optional.aweme.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;

public interface IAwemeService {
    int authorize(Activity activity, String scope, AwemeAuthCallback callback);

    /** Douyin absent: the authorisation comes back cancelled, without a code. */
    class NotInstalled implements IAwemeService {
        @Override
        public int authorize(Activity activity, String scope, final AwemeAuthCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(new AuthResponse(null, true));
                }
            });
            return 0;
        }
    }
}
