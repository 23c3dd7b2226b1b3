/*
 * Wraps the URS login SDK behind IEpayUrsService as one shared instance per process. Callers first
 * pass the product and key values through initUrsParams, then call login. Login starts the SDK
 * once with those stored values, keeps the caller's callback, and sends an account login request
 * with a captcha configuration. Results come back through innerUrsApiCallback, which forwards them
 * to the stored callback. quit shuts the SDK down, drops the callback and clears the init flag, so
 * the next login sets the SDK up again with whatever parameters are current at that time.
 */
package com.netease.epaysdk.sac.app;

import android.content.Context;

import com.netease.epay.sdk.base.api.IEpayUrsService;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.UrsUser;
import com.netease.loginapi.util.Trace;
import com.netease.nis.captcha.CaptchaConfiguration;

public class InnerEpayUrsHandler implements IEpayUrsService {
    private String product = "";
    private String serverPubKey = "";
    private String clientPriKey = "";
    /**
     * Set by the first initUrsSdk call and cleared only by quit, so the SDK is set up at most once
     * between quits.
     */
    private boolean ursInit = false;

    /**
     * Only the callback from the most recent login is kept; a second login before the first
     * answers sends both results to the newer callback.
     */
    private Callback callback;
    private Context context;

    private static InnerEpayUrsHandler inst;

    private InnerEpayUrsHandler(Context context) {
        this.context = context;
    }

    /**
     * The first call creates the instance, and later calls ignore their context argument.
     */
    public static InnerEpayUrsHandler getInstance(Context context) {
        if (inst == null) {
            // The application context is kept instead of the caller's context, because this object
            // lives for the whole process.
            inst = new InnerEpayUrsHandler(context.getApplicationContext());
        }
        return inst;
    }

    private void initUrsSdk() {
        LogUtil.d("EpayUrsHandler", "switch_account EpayUrsHandler initUrsSdk");

        if (!ursInit) {
            NEConfig.setDebug(false);
            Trace.setLogLevel(true, 10);
            NEConfig.SDK_DEBUG = false;

            NEConfig.NEConfigBuilder config = new NEConfig.NEConfigBuilder();
            // Uses the values from the last initUrsParams call, or empty strings if that was never
            // called.
            config.product(product).ursServerPublicKey(serverPubKey).ursClientPrivateKey(clientPriKey);

            URSdk.setHttpDnsEnable(product, true);
            URSdk.createAPI(context, true, config.build());

            ursInit = true;
        }
    }

    @Override
    public void initUrsParams(String product, String serverPubKey, String clientPriKey) {
        this.product = product;
        this.serverPubKey = serverPubKey;
        this.clientPriKey = clientPriKey;
    }

    @Override
    public void login(boolean mobile, String username, String password, Callback callback) {
        this.callback = callback;
        initUrsSdk();
        URSCaptchaConfiguration captchaConfiguration = URSCaptchaConfiguration.createCaptchaConfigurationBuilder(new CaptchaConfiguration.Builder(), context);

        LoginOptions loginOptions = new LoginOptions(mobile ? LoginOptions.AccountType.MOBILE : LoginOptions.AccountType.EMAIL);
        // The request is bound to the same product used at init, and its outcome arrives in
        // innerUrsApiCallback.
        URSdk.customize(product, innerUrsApiCallback).build().requestURSLogin(username, password, loginOptions, captchaConfiguration);
    }

    @Override
    public void quit() {
        URSdk.quit();
        callback = null;
        ursInit = false;
    }

    URSAPICallback innerUrsApiCallback = new URSAPICallback() {
        @Override
        public void onSuccess(URSAPI api, Object result, Object tag) {
            // Id and key are read from the SDK's per-product config after success, while the token
            // passed on comes from the returned UrsUser.
            NEConfig config = URSdk.getConfig(product);
            String loginId = config.getId();
            String loginKey = config.getKey();
            String loginToken = config.getToken();
            // The boolean passed to onLoginSuccess tells mobile login (true) apart from email
            // login (false); other API results are ignored.
            switch (api) {
                case LOGIN:
                    if (callback != null && result instanceof UrsUser) {
                        callback.onLoginSuccess(false, loginId, ((UrsUser) result).getToken(), loginKey);
                    }
                    break;
                case MOBILE_LOGIN:
                    if (callback != null && result instanceof UrsUser) {
                        callback.onLoginSuccess(true, loginId, ((UrsUser) result).getToken(), loginKey);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(URSAPI api, int statusCode, int resultCode, final String msg, Object result, Object tag) {
            if (callback != null) {
                // Reports the SDK message; the extra object may be null.
                callback.onError(statusCode, resultCode, msg);
            }
        }
    };

}
