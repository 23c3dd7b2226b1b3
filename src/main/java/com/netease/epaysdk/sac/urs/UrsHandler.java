/*
 * Implements IUrsService on top of the URS login SDK: password and SMS login, their verify
 * variants, and SMS sending. A lazily created singleton keeps the application context. Each
 * operation first calls initSdk, which configures the SDK once and builds the captcha
 * configuration. A successful login becomes TOKEN-type credentials taken from the product's
 * NEConfig plus the user's SSN. SDK errors are reported to monitoring with a fixed code per
 * operation, then passed to the callback with the subtype as a string.
 */
package com.netease.epaysdk.sac.urs;

import android.content.Context;
import android.text.TextUtils;

import ursconfig.UrsConfig;

import com.netease.epay.sdk.base.api.IUrsService;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epaysdk.sac.SacGloabData;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.UrsUser;
import com.netease.loginapi.util.Trace;
import com.netease.nis.captcha.CaptchaConfiguration;

public class UrsHandler implements IUrsService {
    private static UrsHandler inst;
    private Context context;
    private boolean initFlag;
    private URSCaptchaConfiguration ursCaptchaConfiguration;

    private UrsHandler(Context context) {
        this.context = context;
    }

    /**
     * The application context is stored so the singleton does not hold an activity; only the first
     * caller's context is used, and later arguments are ignored.
     */
    public static UrsHandler getInstance(Context context) {
        if (inst == null) {
            inst = new UrsHandler(context.getApplicationContext());
        }
        return inst;
    }

    /**
     * Id, token and key are read from the product config after the SDK reports success; a null
     * user leaves ssn unset.
     */
    private UserCredentialsInternal getUserCredentialsInternal(String account, UrsUser user, boolean verify) {
        NEConfig config = URSdk.getConfig(UrsConfig.PRODUCT);
        UserCredentialsInternal userCredentialsInternal = new UserCredentialsInternal(UserCredentialsInternal.LoginType.TOKEN);
        userCredentialsInternal.loginId = config.getId();
        userCredentialsInternal.loginToken = config.getToken();
        userCredentialsInternal.loginKey = config.getKey();
        if (user != null) {
            userCredentialsInternal.ssn = user.getSSN();
        }
        // Verify logins never replace the main credential; a normal login stores it only when the
        // account equals SacGloabData.mainAccountId.
        if (!verify) {
            if (TextUtils.equals(SacGloabData.mainAccountId, account)) {
                SacGloabData.mainCredential = userCredentialsInternal;
            }
        }
        return userCredentialsInternal;
    }

    private void init() {
        LogUtil.d("UrsHandler", "switch_account UrsHandler init");
        // initFlag is set only at the end of this method, so the API is created once per singleton
        // and later calls return here.
        if (initFlag) {
            return;
        }
        NEConfig.setDebug(false);
        Trace.setLogLevel(true, 10);

        NEConfig.NEConfigBuilder configBuilder = new NEConfig.NEConfigBuilder();
        configBuilder.product(UrsConfig.PRODUCT)
                .ursServerPublicKey(UrsConfig.SERVER_PUBLIC_KEY)
                .ursClientPrivateKey(UrsConfig.CLIENT_PRIVATE_KEY);

        URSdk.setHttpDnsEnable(UrsConfig.PRODUCT, false);
        URSdk.createAPI(context, true, configBuilder.build());

        // This captcha configuration is passed to password login and SMS sending; SMS code
        // verification passes null instead.
        ursCaptchaConfiguration = URSCaptchaConfiguration.createCaptchaConfigurationBuilder(new CaptchaConfiguration.Builder(),context);
        initFlag = true;
    }

    private void initSdk() {
        init();
    }


    private void uploadSentry(int category, int subtype, String msg, String errorCode) {
        // For category 2, subtype 401 and msg "x" this gives "URSErrorCode : 401, errorType : 2,
        // Msg : x".
        String desc = "URSErrorCode : " + subtype + ", errorType : " + category + ", Msg : " + msg;
        Watch.Builder builder = new SWBuilder();
        builder.action("EPayURSError").errorCode(errorCode).errorDes(desc);
        PacManHelper.eat(builder.build());
    }

    private void ursPwdLogin(boolean mobile, final String account, String pwd, final Callback callback, final boolean verify) {
        initSdk();
        // The mobile flag selects the MOBILE account type; false means EMAIL.
        LoginOptions loginOptions = mobile ? new LoginOptions(LoginOptions.AccountType.MOBILE) : new LoginOptions(LoginOptions.AccountType.EMAIL);
        URSdk.customize(UrsConfig.PRODUCT, new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI urs, Object obj, Object param) {
                UserCredentialsInternal userCredentialsInternal = getUserCredentialsInternal(account, (UrsUser) obj, verify);
                callback.onLoginSuccess(userCredentialsInternal);
            }

            @Override
            public void onError(URSAPI urs, int category, int subtype, String msg, Object obj, Object param) {
                // Login failures, both password and SMS, are tagged -300062, while SMS sending
                // uses -300063.
                uploadSentry(category, subtype, msg, "-300062");
                callback.onError(String.valueOf(subtype), obj);
            }
        }).build().requestURSLogin(account, pwd, loginOptions, ursCaptchaConfiguration);
    }

    private void ursSmsLogin(final String account, String vcode, final Callback callback, final boolean verify) {
        initSdk();
        URSdk.customize(UrsConfig.PRODUCT, new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI urs, Object obj, Object param) {
                UserCredentialsInternal userCredentialsInternal = getUserCredentialsInternal(account, (UrsUser) obj, verify);
                callback.onLoginSuccess(userCredentialsInternal);
            }

            @Override
            public void onError(URSAPI urs, int category, int subtype, String msg, Object obj, Object param) {
                uploadSentry(category, subtype, msg, "-300062");
                callback.onError(String.valueOf(subtype), obj);
            }
        }).build().vertifySmsCode(account, vcode, null);
    }

    /**
     * login and loginVerify differ only in the verify flag, which controls whether the main
     * credential may be stored.
     */
    @Override
    public void login(boolean mobile, String account, String pwd, Callback callback) {
        ursPwdLogin(mobile, account, pwd, callback, false);
    }

    @Override
    public void loginVerify(boolean mobile, String account, String pwd, Callback callback) {
        ursPwdLogin(mobile, account, pwd, callback, true);
    }

    @Override
    public void sendSms(String mobile, final Callback callback) {
        initSdk();
        URSdk.customize(UrsConfig.PRODUCT, new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI urs, Object obj, Object param) {
                // Success is signalled only when the reporting API is AQUIRE_SMS_CODE; other
                // success callbacks are ignored.
                if (urs == URSAPI.AQUIRE_SMS_CODE) {
                    callback.onSmsSuccess();
                }
            }

            @Override
            public void onError(URSAPI urs, int category, int subtype, String msg, Object obj, Object param) {
                uploadSentry(category, subtype, msg, "-300063");
                callback.onError(String.valueOf(subtype), obj);
            }
        }).build().aquireSmsCode(1, mobile, ursCaptchaConfiguration);
    }

    /**
     * smsLogin and smsLoginVerify share ursSmsLogin and differ only in the verify flag.
     */
    @Override
    public void smsLogin(String mobile, String sms, Callback callback) {
        ursSmsLogin(mobile, sms, callback, false);
    }

    @Override
    public void smsLoginVerify(String mobile, String sms, Callback callback) {
        ursSmsLogin(mobile, sms, callback, true);
    }

}
