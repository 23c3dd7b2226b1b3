/*
 * Builds the email-and-password screen used both to log in and to bind an account, as chosen by
 * UrsLoginData.isLogin. bindViews wires an email input, a password input and a login button, each
 * reading the input style from CommonConfigStore. It submits through UrsLoginActions.onLogin with
 * a callback that clears the password when the caller reports completion. Which footer stub is
 * inflated, the hint text and the button label depend on isLogin; the label also depends on the
 * role-bind scene. The prefilled account and message from UrsLoginData are applied last.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

public class UrsLoginPage extends BaseLoginPage<UrsLoginPage.UrsLoginData, UrsLoginPage.UrsLoginActions> {

    /**
     * bindViews assigns either the autocomplete implementation or the plain edit implementation to
     * this field.
     */
    private com.netease.mpay.view.widget.EmailInputView emailInput;
    private com.netease.mpay.view.widget.PasswordInputView passwordInput;
    private Button loginButton;

    public UrsLoginPage(Activity activity, UrsLoginData initData, UrsLoginActions viewCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_urs), initData, viewCallback);
    }

    @Override
    void bindViews() {
        View emailBox = rootView.findViewById(R.id.netease_mpay__urs_email_box);
        EditText emailView = (EditText) emailBox.findViewById(R.id.netease_mpay__urs_email);
        // The layout decides the input kind: an AutoCompleteTextView in the email box gets
        // AutoCompleteEmailView, and anything else gets EmailEditView.
        if (emailView instanceof AutoCompleteTextView) {
            emailInput = new com.netease.mpay.view.widget.AutoCompleteEmailView(activity, emailBox, new com.netease.mpay.view.widget.AutoCompleteEmailView.OnNextListener() {
                @Override
                public void onNext() {
                    // passwordInput is assigned only after this listener is created, so the null
                    // check covers a callback arriving before that assignment.
                    if (passwordInput != null) {
                        passwordInput.requestInputFocus();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordInput != null) {
                        passwordInput.requestInputFocus();
                    }
                }
            }, new CommonConfigStore(activity).getCommonConfig().inputStyle);
        } else {
            emailInput = new com.netease.mpay.view.widget.EmailEditView(emailBox, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordInput != null) {
                        passwordInput.requestInputFocus();
                    }
                }
            }, new CommonConfigStore(activity).getCommonConfig().inputStyle);
        }

        View passwordBox = rootView.findViewById(R.id.netease_mpay__urs_password_box);


        // The password view's own action submits exactly like the login button, with the same
        // password-clearing callback.
        passwordInput = new com.netease.mpay.view.widget.PasswordInputView(passwordBox, new ViewUtils.SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // emailInput and passwordInput are read when the action fires, not when the
                // listener is built.
                viewCallback.onLogin(emailInput.getAccount(), passwordInput.getPassword(),  new UrsLoginPage.LoginCallback() {
                    @Override
                    public void onComplete() {
                        // The password stays in the field until the caller invokes onComplete.
                        passwordInput.clearPassword();
                    }
                });
            }
        }, new CommonConfigStore(activity).getCommonConfig().inputStyle);

        // The hint wording depends on isLogin and has displayName filled into it.
        emailInput.setHint(initData.getHintText(activity));
        passwordInput.setHint(PluginHelper.getText(activity, R.string.netease_mpay__login_input_login_password));

        loginButton = (Button)rootView.findViewById(R.id.netease_mpay__login);
        // In the role-bind scene the label is the bind text, even on a login page.
        loginButton.setText(initData.getButtonText(activity));
        loginButton.setOnClickListener(new LoginClickListener().withClickAction());

        View footerView;
        // Login mode inflates the register and forgot-password footer only when useFooter is
        // false, so with useFooter true this page gets no footer. Bind mode always inflates the
        // bind footer, which offers the same two actions.
        if (initData.isLogin) {
            if (!initData.useFooter) {
                footerView = ViewUtils.inflateStub(activity, rootView.findViewById(R.id.netease_mpay__login_urs_login_footer));
                footerView.findViewById(R.id.netease_mpay__register).setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        viewCallback.onRegister();
                    }
                }.withClickAction());

                footerView.findViewById(R.id.netease_mpay__login_forget_password).setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        viewCallback.onForgotPassword();
                    }
                }.withClickAction());
            }
        } else {
            footerView = ViewUtils.inflateStub(activity, rootView.findViewById(R.id.netease_mpay__login_urs_bind_footer));
            footerView.findViewById(R.id.netease_mpay__bind_register).setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.onRegister();
                }
            }.withClickAction());

            footerView.findViewById(R.id.netease_mpay__bind_forget).setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.onForgotPassword();
                }
            }.withClickAction());
        }

        // An empty or null account leaves the email field untouched.
        if (!TextUtils.isEmpty(initData.account)) {
            emailInput.setAccount(initData.account);
        }

        // The message is shown once, at bind time, through the callback.
        if (!TextUtils.isEmpty(initData.message)) {
            viewCallback.showMessage(initData.message);
        }
    }

    /**
     * Lets the page clear the password once the caller finishes handling a login.
     */
    public interface LoginCallback {
        void onComplete();
    }

    public interface UrsLoginActions extends ScreenListener {
        void onLogin(String accountName, String accountPassword, LoginCallback callback);
        void onRegister();
        void onForgotPassword();
    }

    /**
     * The constructor sets only isLogin and displayName. account and message stay null and
     * useFooter stays false unless their setters run before bindViews, which is the only place
     * they are read.
     */
    public static class UrsLoginData {
        private String account;
        private boolean isLogin;
        private String displayName;
        private boolean useFooter;
        private String message;

        public UrsLoginData(boolean isLogin, String displayName) {
            this.isLogin = isLogin;
            this.displayName = displayName;
        }

        /**
         * For example, isLogin false picks the bind template and substitutes displayName into it.
         */
        String getHintText(Context context) {
            if (isLogin) {
                return PluginHelper.getFormattedText(context, R.string.netease_mpay__account_input_hint, displayName);
            } else {
                return PluginHelper.getFormattedText(context, R.string.netease_mpay__urs_login_bind_template, displayName);
            }
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setUseFooter(boolean useFooter) {
            this.useFooter = useFooter;
        }

        /**
         * The role-bind scene is checked first, then isLogin. So the login label appears only for
         * isLogin true outside that scene; every other combination gets the bind label.
         */
        String getButtonText(Context context) {
            if (SdkContext.getInstance().isRoleBindLoginScene()) {
                return PluginHelper.getText(context, R.string.netease_mpay__urs_login_bind);
            } else {
                if (isLogin) {
                    return PluginHelper.getText(context, R.string.netease_mpay__login);
                } else {
                    return PluginHelper.getText(context, R.string.netease_mpay__urs_login_bind);
                }
            }
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Serves the login button and repeats the password view's submit action.
     */
    private class LoginClickListener extends ThrottledClickListener {
        @Override
        protected void onViewClick(View v) {
            viewCallback.onLogin(emailInput.getAccount(), passwordInput.getPassword(),  new UrsLoginPage.LoginCallback() {
                @Override
                public void onComplete() {
                    passwordInput.clearPassword();
                }
            });
        }
    }
}
