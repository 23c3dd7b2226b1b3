// Stand-in for the ByteDance game SDK (com.bytedance.ttgame.tob), which no public registry serves: the callers' members only.
// It answers as when Douyin is not installed and the user leaves the authorisation: init succeeds, the Douyin
// service reports a cancelled authorisation.
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;

public class GBCommonSDK {
    private static boolean inited;

    public static void onCreate(Context context) {
    }

    public static boolean isInited() {
        return inited;
    }

    public static void init(Activity activity, InitCallback callback) {
        inited = true;
        callback.onSuccess();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        if (service == IAwemeService.class) {
            return (T) new IAwemeService.NotInstalled();
        }
        return null;
    }
}
