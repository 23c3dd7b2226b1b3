/*
 * Adapts a failed or interrupted login into the failure signal of each feature's own callback.
 * BaseLoginHandler supplies an AuthenticationCallback that turns a failed login, a logout, an AAS
 * timeout or a finished dialog into onLoginFail and ignores the other events. Its subclasses map
 * onLoginFail to fixed failure values of their own callback type. AuthenticationHandler and
 * BackgroundAuthHandler implement the interface directly: the first returns the caller's callback
 * as it is, and the second forwards successes and failures to a background callback.
 */
package com.netease.mpay;

import com.netease.mpay.callback.EpayBindCardCallback;
import com.netease.mpay.callback.ScanCodeCallback;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.account.model.LoginAccount;

public interface LoginHandler {
    void onLoginFail(String error);

    /**
     * True for BaseLoginHandler and AuthenticationHandler; BackgroundAuthHandler returns false.
     */
    boolean isAuthRequired();

    AuthenticationCallback getAuthCallback();

    /**
     * Subclasses only need to supply onLoginFail; the auth callback and the auth requirement come
     * from here.
     */
    abstract class BaseLoginHandler implements LoginHandler {
        @Override
        public boolean isAuthRequired() {
            return true;
        }

        @Override
        public AuthenticationCallback getAuthCallback() {
            // A new adapter is built on each call. Success, guest binding, real-name, check and
            // left-time events do nothing here.
            return new AuthenticationCallback() {
                @Override
                public void onLoginSuccess(User user) {

                }

                @Override
                public void onLoginFailed(int err, String errInfo, AuthenticationCallback.LoginData loginData) {
                    // Only a failed login passes its error text on; the other ending events pass
                    // "".
                    BaseLoginHandler.this.onLoginFail(errInfo);
                }

                @Override
                public void onGuestBindSuccess(User user) {

                }

                @Override
                public void onLogout(String errorInfo, boolean switchAccount) {
                    BaseLoginHandler.this.onLoginFail("");
                }

                @Override
                public void onRealNameVerified() {

                }

                @Override
                public void onCheckResult(boolean valid, boolean needRelogin) {

                }

                @Override
                public void onReachAASTimeout() {
                    BaseLoginHandler.this.onLoginFail("");
                }

                @Override
                public void onAASLeftTime(boolean force, long leftTimeSeconds) {

                }

                @Override
                public void onDialogFinish() {
                    BaseLoginHandler.this.onLoginFail("");
                }
            };
        }
    }

    class AuthenticationHandler implements LoginHandler {

        private final AuthenticationCallback callback;

        AuthenticationHandler(AuthenticationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                // The error text is not forwarded; SdkContext receives the caller's callback and
                // reports the failure itself.
                SdkContext.getInstance().callbackLoginFailed(callback);
            }
        }

        @Override
        public boolean isAuthRequired() {
            return true;
        }


        @Override
        public AuthenticationCallback getAuthCallback() {
            return callback;
        }
    }


    class BackgroundAuthHandler implements LoginHandler {

        private final BackgroundAuthenticationCallback callback;

        public BackgroundAuthHandler(BackgroundAuthenticationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                callback.onLoginFail(error);
            }
        }

        @Override
        public boolean isAuthRequired() {
            // The only handler in this interface that asks for no authentication.
            return false;
        }

        @Override
        public AuthenticationCallback getAuthCallback() {
            // Each event is checked for a null callback, so a handler built with null ignores
            // every event.
            return new AuthenticationCallback() {
                @Override
                public void onLoginSuccess(User user) {
                    if (callback != null) {
                        callback.onLoginSuccess(user);
                    }
                }

                @Override
                public void onLoginFailed(int err, String errInfo, LoginData loginData) {
                    if (callback != null) {
                        callback.onLoginFail(errInfo);
                    }
                }

                // A guest account bind counts as a successful login.
                @Override
                public void onGuestBindSuccess(User user) {
                    if (callback != null) {
                        callback.onLoginSuccess(user);
                    }
                }

                @Override
                public void onLogout(String errorInfo, boolean switchAccount) {
                    if (callback != null) {
                        callback.onLoginFail("");
                    }
                }

                // Unlike BaseLoginHandler, a real-name verification event ends the background
                // login with onLoginFail and an empty message.
                @Override
                public void onRealNameVerified() {
                    if (callback != null) {
                        callback.onLoginFail("");
                    }
                }

                @Override
                public void onCheckResult(boolean valid, boolean needRelogin) {

                }

                @Override
                public void onReachAASTimeout() {
                    if (callback != null) {
                        callback.onLoginFail("");
                    }
                }

                @Override
                public void onAASLeftTime(boolean needAas, long leftTime) {

                }

                @Override
                public void onDialogFinish() {
                    if (callback != null) {
                        callback.onLoginFail("");
                    }
                }
            };
        }

    }

    class RealnameAgeHandler extends BaseLoginHandler {

        private RealnameDetectAgeCallback callback;

        RealnameAgeHandler(RealnameDetectAgeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                // Any login failure is reported as an age-detection network error, carrying the
                // original error text.
                callback.onError(AgeResult.RESULT_NETWORK_ERROR, error);
            }
        }
    }

    class EpayBindCardHandler extends BaseLoginHandler {

        private EpayBindCardCallback callback;

        EpayBindCardHandler(EpayBindCardCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                // The error text is dropped, and a fixed unsuccessful result is reported instead.
                callback.onFinish(false, 2, "NETWORK_ERROR");
            }
        }
    }

    class SignPayHandler extends BaseLoginHandler {

        private SignPayChannelCallback callback;

        SignPayHandler(SignPayChannelCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                callback.onFinish(2);
            }
        }
    }


    class MobileBindHandler extends BaseLoginHandler {

        private MobileBindCallback callback;
        private LoginAccount account;
        private String userId;

        MobileBindHandler(String userId, LoginAccount account, MobileBindCallback callback) {
            this.userId = userId;
            this.account = account;
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                // Even on failure, the callback gets a User built from the stored user id and
                // account.
                callback.onFinish(new User(userId, account));
            }
        }

    }


    class UserTicketHandler extends BaseLoginHandler {

        private UserTicketCallback callback;

        UserTicketHandler(UserTicketCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                callback.onFailure(2, "NETWORK_ERROR");
            }
        }
    }

    class CallbackHandler extends BaseLoginHandler {

        private ScanCodeCallback callback;

        CallbackHandler(ScanCodeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                callback.onError(2, "NETWORK_ERROR");
            }
        }
    }

    class ExitHandler extends BaseLoginHandler {

        private ExitCallback callback;

        ExitHandler(ExitCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                callback.onExit();
            }
        }
    }

    class PaymentHandler extends BaseLoginHandler {

        private PaymentCallback callback;

        PaymentHandler(PaymentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                // A failed login is reported to the payment callback as a user cancel.
                callback.onFinish(4, PaymentResult.USER_CANCEL, null);
            }
        }
    }


    class QrCodeScannerHandler extends BaseLoginHandler {

        private QrCodeScannerCallback callback;

        QrCodeScannerHandler(QrCodeScannerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                // Failure is signalled with a fixed code; the error text is not passed on.
                callback.onFinish(999);
            }
        }
    }


    class RealnameHandler extends BaseLoginHandler {

        private SetRealnameCallback callback;

        RealnameHandler(SetRealnameCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginFail(String error) {
            if (callback != null) {
                callback.onFinish(999);
            }
        }
    }
}
