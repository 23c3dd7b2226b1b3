/*
 * Hosts a mobile login screen with an SMS-code tab 0 and a password tab 1. The params choose the
 * starting tab, and when SMS comes first, the SMS page's resend countdown starts right after that
 * tab is shown. Page actions are forwarded to MobileLoginCallback, and reset clears the code input
 * on the SMS page.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.login3.BaseLoginPage;
import com.netease.mpay.view.login3.MobilePassLogin;
import com.netease.mpay.view.login3.MobileSmsLogin;
import com.netease.mpay.view.login3.PageSwitcher;
import com.netease.mpay.widget.AgeTipsView;

public class MobileLoginPage extends BaseView<MobileLoginPage.MobileLoginParams, MobileLoginPage.MobileLoginCallback> {

    /**
     * smsFirst picks the starting tab. mobile goes to both tab pages, and autoFill goes only to
     * the SMS page.
     */
    public static class MobileLoginParams {
        boolean smsFirst;
        boolean autoFill;
        String mobile;

        public MobileLoginParams(boolean smsFirst, boolean autoFill, String mobile) {
            this.smsFirst = smsFirst;
            this.autoFill = autoFill;
            this.mobile = mobile;
        }
    }

    public interface MobileLoginCallback extends PageCallback {
        void showError(String error);
        void showHint(String hint);
        void onBack();
        void onSwitchTab();
        void onSubmit(MobileSmsLogin.CountdownListener countdownListener);
        void onForgotPassword();
    }

    private class MobileLoginTabAdapter extends PageSwitcher {

        /**
         * Acts only on the page at tab 0, and only when that page is a MobileSmsLogin; otherwise
         * the call does nothing.
         */
        private void startInput() {
            BaseLoginPage currentPage = getPage(0);
            if (currentPage != null && currentPage instanceof MobileSmsLogin) {
                ((MobileSmsLogin) currentPage).startResendCountdown();
            }
        }

        private void stopInput() {
            BaseLoginPage currentPage = getPage(0);
            if (currentPage != null && currentPage instanceof MobileSmsLogin) {
                ((MobileSmsLogin) currentPage).clearSmsInput();
            }
        }

        @Override
        public BaseLoginPage createPage(int tab) {
            // Every tab except 1 builds the SMS page, so an unexpected tab number still yields a
            // page, though getPageName returns null for it.
            if (tab != 1) {
                MobileSmsLogin smsTab = new MobileSmsLogin(activity, new MobileSmsLogin.MobileSmsLoginData(data.mobile, data.autoFill), new MobileSmsLogin.MobileSmsLoginView() {
                    @Override
                    public void onSmsCodeInput(String code) {
                        // The SMS page's actions are mapped onto differently named callback
                        // methods: the entered code goes to showError, the countdown request to
                        // onSubmit, and the password-login link to onBack.
                        listener.showError(code);
                    }

                    @Override
                    public void startCountdown(MobileSmsLogin.CountdownListener countdownListener) {
                        listener.onSubmit(countdownListener);
                    }


                    @Override
                    public void onAssistClick() {
                        listener.onForgotPassword();
                    }

                    @Override
                    public void onPassLoginClick() {
                        listener.onBack();
                    }

                    @Override
                    public void showMessage(String input) {
                        listener.showMessage(input);
                    }
                });
                return smsTab;
            } else {
                MobilePassLogin passTab = new MobilePassLogin(activity, data.mobile, new MobilePassLogin.PassLoginView() {
                    @Override
                    public void onSmsLoginClick() {
                        // The password page sends the entered password to showHint and its SMS
                        // link to onSwitchTab; keep these pairings in step with whatever
                        // implements the callback.
                        listener.onSwitchTab();
                    }

                    @Override
                    public void onPasswordLogin(String password) {
                        listener.showHint(password);
                    }

                    @Override
                    public void onAssistClick() {
                        listener.onForgotPassword();
                    }

                    @Override
                    public void showMessage(String input) {
                        listener.showMessage(input);
                    }
                });
                return passTab;
            }
        }

        @Override
        protected String getPageName(int tab) {
            switch (tab) {
                case 0:
                    return "mobile_sms_login";
                case 1:
                    return "mobile_pwd_login";
            }
            return null;
        }
    }

    public MobileLoginPage(Activity activity, MobileLoginParams data, MobileLoginCallback listener, AgeTipsView.AgeTipsConfig config) {
        super(activity, data, listener, R.layout.netease_mpay__mobile_login, config);
    }

    /**
     * Field initializers run after the superclass constructor returns and before this class's
     * constructor body, so the adapter exists even though it is declared below the constructor.
     */
    private MobileLoginTabAdapter tabs = new MobileLoginTabAdapter();

    @Override
    protected void initContent() {
        showGoBack(true);
        if (data.smsFirst) {
            tabs.showPage(0);
            // Runs after showPage(0), because it looks up the page at tab 0.
            tabs.startInput();
        } else {
            tabs.showPage(1);
        }
    }

    public void showPasswordTab() {
        tabs.showPage(1);
    }

    public void showSmsTab() {
        tabs.showPage(0);
    }

    /**
     * Clears the SMS code input, and has no effect while no MobileSmsLogin sits at tab 0.
     */
    public void reset() {
        tabs.stopInput();
    }
}
