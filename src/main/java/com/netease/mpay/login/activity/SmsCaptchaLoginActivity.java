/*
 * Runs a code login page with two sending ways. Type 2 uses the vvc success text and any other
 * type uses the SMS text. onCaptchaResult asks LoginTask to send a code of the chosen type and
 * drives the page countdown. onInputChanged binds the typed code through BindAccountTask and hands
 * a successful login to sendServerRequest. If a send is refused with error detail, a captcha
 * dialog opens, and its bind uses detail.code. Going back and closing each record trace (1, 0)
 * after the base behaviour.
 */
package com.netease.mpay.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.RegisterLoginData;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.BindAccountTask;
import com.netease.mpay.login2.LoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerException.ErrorDetail;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.OtherMobileInfo;
import com.netease.mpay.view.login3.MobileSmsLogin;
import com.netease.mpay.view.login.OtherMobileLoginPage;
import com.netease.mpay.widget.LoginTraceLog;

public class SmsCaptchaLoginActivity extends BaseLoginActivity {
    private OtherMobileLoginPage loginView;
    /**
     * Built as a field initializer, so it exists before onCreate assigns loginView.
     * Callbacks that touch loginView rely on the page only firing them after show().
     */
    private final OtherMobileLoginPage.OtherMobileCallback viewListener = new OtherMobileLoginPage.OtherMobileCallback() {
        @Override
        public void onSendCode(int type) {
            // Only switches the page tab. The code itself is sent in onCaptchaResult.
            loginView.showTab(type);
        }

        @Override
        public void onCaptchaResult(final int type, final MobileSmsLogin.CountdownListener listener) {
            new LoginTask(activity, ((RegisterLoginData) data).getGameId(), ((RegisterLoginData) data).getUserType(),
                    ((RegisterLoginData) data).preferAccount, type, new LoginTask.LoginCallback() {
                @Override
                public void onSuccess() {
                    // Type 2 picks the vvc text and any other value the SMS text. The listener may
                    // be null, so each countdown call is guarded.
                    toast(PluginHelper.getText(activity, 2 == type ? R.string.netease_mpay__vvc_send_success : R.string.netease_mpay__sms_send_success));
                    if (null != listener) {
                        listener.onCountdownStart();
                    }
                }

                @Override
                public void onError(String error) {
                    toast(error);
                    if (null != listener) {
                        listener.onCountdownReset();
                    }
                }

                @Override
                public void onErrorDetail(String message, final ErrorDetail detail) {
                    // With error detail, the dialog's BindAccountTask runs with a null captcha,
                    // and setCode supplies detail.code. The dialog closes only on success; an
                    // error just toasts and leaves it open. The countdown resets in both branches,
                    // because no code was sent.
                    if (null != detail) {
                        SmsCaptchaActivityHelper.showSendCaptchaDialog(activity, detail, new SmsCaptchaActivityHelper.SmsDialogCallback() {
                            @Override
                            public void onDialogCreated(final Dialog dialog) {
                                new BindAccountTask(activity, ((RegisterLoginData) data).getGameId(), ((RegisterLoginData) data).getUserType(),
                                        ((RegisterLoginData) data).createAuthParam(), ((RegisterLoginData) data).preferAccount,
                                        null, new BaseLoginTask.LoginCallback() {
                                    @Override
                                    public void onError(ResultCallback2.ErrorCode errorCode, String error) {
                                        toast(error);
                                    }

                                    @Override
                                    public void onSuccess(String token, LoginResp loginResp) {
                                        dialog.dismiss();
                                        LoginTraceLog.traceLoginSpecTypeDone(0, 0);
                                        sendServerRequest(token, loginResp);
                                    }
                                }).setCode(detail.code).execute();
                            }
                        });
                    } else {
                        toast(message);
                    }
                    if (null != listener) {
                        listener.onCountdownReset();
                    }
                }
            });
        }

        @Override
        public void onInputChanged(final int type, String captcha) {
            // An empty code stops with a prompt toast and sends no request.
            if (TextUtils.isEmpty(captcha)) {
                toast(PluginHelper.getText(activity, R.string.netease_mpay__login_input_captcha));
            } else {
                new BindAccountTask(activity, ((RegisterLoginData) data).getGameId(), ((RegisterLoginData) data).getUserType(),
                        ((RegisterLoginData) data).createAuthParam(), ((RegisterLoginData) data).preferAccount, captcha,
                        new BaseLoginTask.LoginCallback() {
                            @Override
                            public void onError(ResultCallback2.ErrorCode errorCode, String error) {
                                toast(error);
                                // A failed bind stops the countdown on the tab of this type, so
                                // the user can request again.
                                loginView.stopCountdown(type);
                            }

                            @Override
                            public void onSuccess(String token, LoginResp loginResp) {
                                LoginTraceLog.traceLoginSpecTypeDone(0, 0);
                                sendServerRequest(token, loginResp);
                            }
                        }).execute();
            }
        }

        @Override
        public void onClose() {
            cancelLogin();
        }

        @Override
        public void onBack() {
            goBack();
        }

        @Override
        public void showMessage(String message) {
            toast(message);
        }
    };

    public SmsCaptchaLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void goBack() {
        super.goBack();
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AccountConfig config = new PayConfigLoader(activity, ((RegisterLoginData) data).getGameId()).getConfigStore().getAccountConfig();

        // The page starts on the prior way; with the voice code offered, the SMS page is not the
        // last one and the switch between the two shows.
        OtherMobileInfo info = new OtherMobileInfo();
        info.type = ((RegisterLoginData) data).registerInfo.priorMode;
        // smsContent and smsNumber are always opposites. vvcEnabled true gives smsNumber true and
        // smsContent false; false gives the reverse.
        info.smsContent = !((RegisterLoginData) data).registerInfo.vvcEnabled;
        info.smsNumber = ((RegisterLoginData) data).registerInfo.vvcEnabled;
        loginView = new OtherMobileLoginPage(activity,
                new OtherMobileLoginPage.OtherMobileParams(((RegisterLoginData) data).preferAccount,
                        info), viewListener, createAgreementPanel(config)
        );
        loginView.show();
    }

    /**
     * Overridable factory. A subclass must still return a RegisterLoginData, or the casts above
     * fail.
     */
    protected RegisterLoginData createIntentData(Intent intent) {
        return new RegisterLoginData(intent);
    }

    @Override
    public void cancelLogin() {
        super.cancelLogin();
        // Trace (1, 0) runs after the base cancel, matching goBack above.
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
    }

}
