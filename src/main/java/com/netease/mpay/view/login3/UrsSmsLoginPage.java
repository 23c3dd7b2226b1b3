/*
 * Drives email-plus-SMS-code login: the user enters an email, requests a code, then submits the
 * code. The send handler asks the callback for the mobile linked to the email and caches that
 * mobile together with the account the callback returns. It then shows where the code went and
 * asks for the code to be sent, starting the countdown only when sending succeeds. A repeat
 * request for the same cached account skips the lookup. The login handler accepts a code only when
 * the cache matches the entered email and holds a mobileId, then passes that id to loginWithSms.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.widget.ThrottledClickListener;

/**
 * initData is a plain String, used as the email hint.
 */
public class UrsSmsLoginPage extends BaseLoginPage<String, UrsSmsLoginPage.UrsSmsLoginActions> {

    private com.netease.mpay.view.widget.SmsCodeInputView smsInput;
    private Button smsLoginButton;
    private com.netease.mpay.view.widget.EmailEditView emailInput;
    private TextView smsMessageView;

    /**
     * sentAccount and relatedMobile form a cache that is set only in the lookup callback and read
     * by both the send and login handlers.
     */
    private String sentAccount;
    private EmailRelatedMobile relatedMobile;

    public UrsSmsLoginPage(Activity activity, String initData, UrsSmsLoginActions viewCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_urs_sms), initData, viewCallback);
    }

    @Override
    void bindViews() {
        emailInput = new com.netease.mpay.view.widget.EmailEditView(rootView.findViewById(R.id.netease_mpay__urs_email_box), new ThrottledClickListener() {
            @Override
            public void onViewClick(View view) {
                if (smsInput != null) {
                    smsInput.requestInputFocus();
                }
            }
        }, new CommonConfigStore(activity).getCommonConfig().inputStyle);
        // A null hint leaves the layout's own hint in place.
        if (initData != null) {
            emailInput.setHint(initData);
        }

        // One listener instance serves both the code input's submit action and the login button,
        // so both apply the same checks.
        ThrottledClickListener smsLoginClickListener = new SmsLoginClick().withClickAction();
        smsInput = new com.netease.mpay.view.widget.SmsCodeInputView(activity, rootView.findViewById(R.id.netease_mpay__sms_box), new SmsSendClick().withClickAction(), smsLoginClickListener);
        smsMessageView = (TextView)rootView.findViewById(R.id.netease_mpay__sms_msg);
        smsLoginButton = (Button)rootView.findViewById(R.id.netease_mpay__login);
        smsLoginButton.setOnClickListener(smsLoginClickListener);
    }


    private class SmsSendClick extends ThrottledClickListener {
        @Override
        protected void onViewClick(View view) {
            final String account = emailInput.getAccount();
            if (TextUtils.isEmpty(account)) {
                viewCallback.onRegister();
                return;
            }

            if (!PhoneUtils.isEmail(account)) {
                viewCallback.onForgotPassword();
                return;
            }

            //相同账号重复获取
            if (account.equals(sentAccount) && relatedMobile != null) {
                // The cached mobile is reused without a new lookup, and the message shows it
                // through PhoneUtils.formatPhone.
                smsMessageView.setText(String.format(PluginHelper.getText(activity, R.string.netease_mpay__urs_login_sms_msg_has_sent),
                        PhoneUtils.formatPhone(relatedMobile.mobile))
                );

                // The countdown starts only on onSuccess, so a failed send starts no countdown.
                viewCallback.sendSmsCode(relatedMobile, sentAccount, new SmsLoginCallback() {
                    @Override
                    public void onSuccess() {
                        smsInput.startCountDown(activity);
                    }
                });
                return;
            }

            // The default message stays until the lookup callback replaces it. If onSmsSent never
            // arrives, the cache keeps its previous values.
            smsMessageView.setText(PluginHelper.getText(activity, R.string.netease_mpay__urs_login_sms_msg_default));
            viewCallback.fetchRelatedMobile(account, new SmsCodeCallback() {
                @Override
                public void onSmsSent(EmailRelatedMobile eRelatedMobile, String relatedAccount) {
                    // The cache key is the account passed back by the callback, so later sends and
                    // logins match only when the typed email equals it exactly. For example, typed
                    // text that differs only in letter case fails the equals check.
                    sentAccount = relatedAccount;
                    relatedMobile = eRelatedMobile;
                    smsMessageView.setText(String.format(PluginHelper.getText(activity, R.string.netease_mpay__urs_login_sms_msg_has_sent),
                            PhoneUtils.formatPhone(relatedMobile.mobile))
                    );

                    // Sends using the freshly cached pair, the same call the repeat path makes.
                    viewCallback.sendSmsCode(relatedMobile, sentAccount, new SmsLoginCallback() {
                        @Override
                        public void onSuccess() {
                            smsInput.startCountDown(activity);
                        }
                    });
                }
            });
        }
    }


    private class SmsLoginClick extends ThrottledClickListener {
        @Override
        protected void onViewClick(View view) {
            String emailAddress = emailInput.getAccount();
            if (TextUtils.isEmpty(emailAddress)) {
                viewCallback.onRegister();
                return;
            }

            // An empty code shows a prompt and refocuses the code field without contacting the
            // callback.
            String smsCode = smsInput.getCode();
            if (TextUtils.isEmpty(smsCode)){
                viewCallback.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__login_input_captcha));
                smsInput.requestInputFocus();
                return;
            }

            // No lookup has completed on this page yet for the entered account, so the user is
            // asked to request a code first.
            if (relatedMobile == null || !emailAddress.equals(sentAccount)) {
                viewCallback.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__urs_login_sms_refetch));
                smsInput.clearCode();
                smsInput.requestInputFocus();
                return;
            }

            // A lookup can succeed yet return no mobileId. Login is then refused with the
            // no-bound-phone message, and the typed code is kept.
            if (TextUtils.isEmpty(relatedMobile.mobileId)) {
                viewCallback.showMessage(PluginHelper.getText(activity, R.string.netease_mpay__urs_login_no_bind_phone));
                return;
            }

            // The phone argument receives relatedMobile.mobileId, not the mobile number shown to
            // the user.
            viewCallback.loginWithSms(emailAddress, relatedMobile.mobileId, smsCode, new SmsVerifyCallback() {
                @Override
                public void onComplete() {
                    // Once the caller finishes, the code is cleared and focus returned so a new
                    // code can be entered.
                    smsInput.clearCode();
                    smsInput.requestInputFocus();
                }
            });
        }
    }

    public interface UrsSmsLoginActions extends ScreenListener {
        void fetchRelatedMobile(String emailAddress, SmsCodeCallback callback);
        void sendSmsCode(EmailRelatedMobile relatedMobile, String account, SmsLoginCallback callback);
        void loginWithSms(String account, String phone, String smsCode, SmsVerifyCallback callback);
        void onForgotPassword();
        void onRegister();
    }

    /**
     * Delivered by fetchRelatedMobile with the lookup result; receiving it caches the pair and
     * triggers the code send.
     */
    public interface SmsCodeCallback {
        void onSmsSent(EmailRelatedMobile relatedMobile, String account);
    }

    public interface SmsLoginCallback {
        void onSuccess();
    }

    public interface SmsVerifyCallback {
        void onComplete();
    }

}
