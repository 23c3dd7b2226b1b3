/*
 * Every call reports through one callback type: credentials for logins, a signal for a sent SMS,
 * or an error code with content. The SMS flow is sendSms followed by smsLogin or smsLoginVerify
 * with the code received.
 */
package com.netease.epay.sdk.base.api;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;

/**
 * URS account service the SDK's account switch and URS verification run on: password and SMS
 * login, with a verify-only form of each that keeps no credentials.
 */
public interface IUrsService {

    interface Callback {
        void onError(String errCode, Object content);

        void onLoginSuccess(UserCredentialsInternal userCredentialsInternal);

        void onSmsSuccess();
    }

    void login(boolean mobile, String account, String pwd, Callback callback);

    void loginVerify(boolean mobile, String account, String pwd, Callback callback);

    void sendSms(String mobile, Callback callback);

    void smsLogin(String mobile, String sms, Callback callback);

    void smsLoginVerify(String mobile, String sms, Callback callback);
}
