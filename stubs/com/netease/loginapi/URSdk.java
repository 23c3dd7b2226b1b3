// Stand-in for the URS account SDK (com.netease.loginapi), which no public registry serves: the callers' members only.
// The account service is not there: every request answers onError (service unavailable), as the real SDK does when
// it cannot reach its server.
package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class URSdk {
    /** Category and code of a request the service could not take. */
    public static final int ERROR_CATEGORY_UNAVAILABLE = -1;
    public static final int ERROR_CODE_UNAVAILABLE = -1;
    private static final String UNAVAILABLE = "URS service unavailable";
    private static final Map<String, NEConfig> configs = new ConcurrentHashMap<>();

    private final URSAPICallback callback;

    private URSdk(URSAPICallback callback) {
        this.callback = callback;
    }

    public static void setHttpDnsEnable(String product, boolean enable) {
    }

    public static void createAPI(Context context, boolean async, NEConfig config) {
        if (config != null && config.product != null) {
            configs.put(config.product, config);
        }
    }

    public static NEConfig getConfig(String product) {
        NEConfig config = product == null ? null : configs.get(product);
        return config != null ? config : new NEConfig(product);
    }

    public static void quit() {
        configs.clear();
    }

    public static Builder customize(String product, URSAPICallback callback) {
        return new Builder(callback);
    }

    public static class Builder {
        private final URSAPICallback callback;

        Builder(URSAPICallback callback) {
            this.callback = callback;
        }

        public URSdk build() {
            return new URSdk(callback);
        }
    }

    public void requestURSLogin(String account, String password, LoginOptions options, URSCaptchaConfiguration captcha) {
        unavailable(options != null && options.accountType == LoginOptions.AccountType.MOBILE ? URSAPI.MOBILE_LOGIN : URSAPI.LOGIN);
    }

    public void vertifySmsCode(String mobile, String code, Object extra) {
        unavailable(URSAPI.VERTIFY_SMS_CODE);
    }

    public void aquireSmsCode(int type, String mobile, URSCaptchaConfiguration captcha) {
        unavailable(URSAPI.AQUIRE_SMS_CODE);
    }

    private void unavailable(final URSAPI api) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(api, ERROR_CATEGORY_UNAVAILABLE, ERROR_CODE_UNAVAILABLE, UNAVAILABLE, UNAVAILABLE, null);
                }
            }
        });
    }
}
