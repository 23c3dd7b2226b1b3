/*
 * Drives a login page for a mobile account that offers a password tab and an SMS-code tab, and
 * turns each page event into a server task and each task result into toasts, page resets or a
 * hand-off to the base class. The SMS path runs in two steps: onSubmit sends the code through
 * SmsSendTask, and showError later binds the typed code through BindSmsTask. If a send is refused
 * with error detail, a captcha dialog opens and binds with the detail's verify token instead. A
 * successful login from either tab ends in sendServerRequest, and every access to data casts it to
 * AccountLoginData, so parseIntent must build that type.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.EmailLoginData;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.BindSmsTask;
import com.netease.mpay.login2.SmsSendTask;
import com.netease.mpay.login2.UnbindTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerException.ErrorDetail;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.RelatedAccounts;
import com.netease.mpay.view.login3.MobileSmsLogin;
import com.netease.mpay.view.login.MobileLoginPage;
import com.netease.mpay.widget.LoginTraceLog;

import androidx.fragment.app.FragmentActivity;

public class MobileAccountLoginActivity extends BaseLoginActivity {
    /**
     * Built in onCreate together with the listener below. Callbacks that call reset or switch tabs
     * reach it only through that page.
     */
    MobileLoginPage loginView;
    private final MobileLoginPage.MobileLoginCallback viewListener = new MobileLoginPage.MobileLoginCallback() {
        @Override
        public void onSubmit(final MobileSmsLogin.CountdownListener listener) {
            // The preferAccount handed to the LogoutHandler and the true flag are passed
            // unchanged. On onSent, the success toast comes first and the countdown starts only
            // after the send is confirmed.
            new SmsSendTask(activity, ((AccountLoginData) data).getGameId(), ((AccountLoginData) data).getUserType(),
                    new SmsSendTask.LogoutHandler(((AccountLoginData) data).preferAccount) {
                        // A void login posts EmptyResult and shows the server message. This is
                        // separate from the SendCallback below, which reports the send itself.
                        @Override
                        public void onLogout(String message) {
                            ((AccountLoginData) data).dispatchResult(activity, new EmptyResult());
                            toast(message);
                        }
                    }, true, new SmsSendTask.SendCallback() {
                @Override
                public void onSent() {
                    toast(PluginHelper.getText(activity, R.string.netease_mpay__sms_send_success));
                    listener.onCountdownStart();
                }

                @Override
                public void onFailed(final String message, final ErrorDetail detail) {
                    // A non-null ErrorDetail opens the send-captcha dialog. Once the dialog is
                    // created, bindSmsCode runs with no code, with the detail's verifyToken and
                    // with the dialog, so the bind result can close it. In both branches the
                    // countdown is reset, because no code went out.
                    if (null != detail) {
                        SmsCaptchaActivityHelper.showSendCaptchaDialog(activity, detail, new SmsCaptchaActivityHelper.SmsDialogCallback() {
                            @Override
                            public void onDialogCreated(final Dialog dialog) {
                                bindSmsCode(null, detail.verifyToken, dialog);
                            }
                        });
                    } else {
                        toast(message);
                    }
                    listener.onCountdownReset();
                }
            }).execute();
        }

        // Serves two callers. A typed code arrives with the verify token and dialog null; the
        // captcha dialog arrives with the code null and the token and dialog set. When a dialog is
        // present it is dismissed on every outcome except a captcha error, which leaves it open.
        final void bindSmsCode(String mobileCode, String verifyToken, final Dialog dialog) {
            new BindSmsTask(activity, ((AccountLoginData) data).getGameId(), ((AccountLoginData) data).getUserType(),
                    ((AccountLoginData) data).createAuthParam(), ((AccountLoginData) data).preferAccount,
                    mobileCode, verifyToken, new BindSmsTask.BindSmsCallback() {
                @Override
                public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                    if (null != dialog && !errorCode.isCaptchaError()) {
                        dialog.dismiss();
                    }
                    toast(message);
                    loginView.reset();
                }

                @Override
                public void onSuccess(String token, LoginResp loginResp) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    // Trace (0, 0) records success before sendServerRequest takes over the login
                    // response.
                    LoginTraceLog.traceLoginSpecTypeDone(0, 0);
                    sendServerRequest(token, loginResp);
                }

                @Override
                public void onVerifyRequired(RelatedAccounts relatedAccounts) {
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                    // Related accounts go to a separate screen. It gets an EmailLoginData built
                    // from this data plus the response's ticket, guide and account list, and it is
                    // launched with request code 1. This page is then reset.
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.MobileRelatedLoginActivity,
                            new EmailLoginData((AccountLoginData) data, relatedAccounts.ticket, relatedAccounts.guide, relatedAccounts.accounts),
                            null, Integer.valueOf(1));
                    loginView.reset();
                }
            }).execute();
        }

        @Override
        public void showHint(String password) {
            // An empty entry stops with a prompt toast and sends no request.
            if (TextUtils.isEmpty(password)) {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__login_input_password));
                return;
            }

            new UnbindTask(activity, ((AccountLoginData) data).getGameId(), ((AccountLoginData) data).getUserType(),
                    ((AccountLoginData) data).createAuthParam(), ((AccountLoginData) data).preferAccount, password,
                    new BaseLoginTask.LoginCallback() {
                        @Override
                        public void onError(ResultCallback2.ErrorCode errorCode, String error) {
                            // ERR_FORCE_SMS_LOGIN first switches the page to the SMS tab, then
                            // toasts the error like any other code.
                            if (ResultCallback2.ErrorCode.ERR_FORCE_SMS_LOGIN == errorCode) {
                                loginView.showSmsTab();
                            }
                            toast(error);
                        }

                        @Override
                        public void onSuccess(String token, LoginResp loginResp) {
                            LoginTraceLog.traceLoginSpecTypeDone(0, 0);
                            sendServerRequest(token, loginResp);
                        }
                    }).execute();
        }

        @Override
        public void showError(String captcha) {
            if (TextUtils.isEmpty(captcha)) {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__login_input_captcha));
            } else {
                // A typed code binds with no verify token and no dialog, so the dismiss steps in
                // bindSmsCode are skipped.
                bindSmsCode(captcha, null, null);
            }
        }

        @Override
        public void onSwitchTab() {
            loginView.showSmsTab();
        }

        @Override
        public void onForgotPassword() {
            openAppealPage(2);
        }

        @Override
        public void onBack() {
            loginView.showPasswordTab();
        }

        @Override
        public void onClose() {
            cancelLogin();
        }

        // Forwards to this activity's goBack, which adds the (1, 0) trace after the base step.
        public void onGoBack() {
            goBack();
        }

        @Override
        public void showMessage(String message) {
            toast(message);
        }
    };

    public MobileAccountLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void goBack() {
        super.goBack();
        // The trace runs after the base goBack. cancelLogin below records the same (1, 0), so both
        // exits log alike.
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AccountConfig config = new PayConfigLoader(activity, ((AccountLoginData) data).getGameId()).getConfigStore().getAccountConfig();

        // The first flag is true when forceSms or preferSms is set, and forceSms is also passed on
        // its own. For example, preferSms true with forceSms false gives true, then false.
        loginView = new MobileLoginPage(activity,
                new MobileLoginPage.MobileLoginParams(((AccountLoginData) data).accountInfo.forceSms || ((AccountLoginData) data).accountInfo.preferSms,
                        ((AccountLoginData) data).accountInfo.forceSms,
                        ((AccountLoginData) data).preferAccount),
                viewListener, createAgreementPanel(config));

        loginView.show();
    }

    /**
     * Overridable factory. A subclass must still return an AccountLoginData, or the casts above
     * fail.
     */
    protected AccountLoginData createIntentData(Intent intent) {
        return new AccountLoginData(intent);
    }

    @Override
    public void cancelLogin() {
        super.cancelLogin();
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
    }

}
