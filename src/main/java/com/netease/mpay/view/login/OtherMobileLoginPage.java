/*
 * Drives login with a different mobile number through two pages: tab 2 uses Mobile2VvcLogin, and
 * every other tab uses Mobile2SmsLogin. Both are built from one config holding the phone number
 * plus the info's SMS content and SMS number. The starting tab comes from info.type. Each page
 * gets its own OtherMobileItemCallback that remembers its tab, so the outer callback can tell
 * which page sent input or a countdown request.
 */
package com.netease.mpay.view.login;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.server.response.OtherMobileInfo;
import com.netease.mpay.view.login3.BaseLoginPage;
import com.netease.mpay.view.login3.LoginPageBase;
import com.netease.mpay.view.login3.Mobile2SmsLogin;
import com.netease.mpay.view.login3.Mobile2VvcLogin;
import com.netease.mpay.view.login3.MobileSmsLogin;
import com.netease.mpay.view.login3.PageSwitcher;
import com.netease.mpay.widget.AgeTipsView;

public class OtherMobileLoginPage extends BaseView<OtherMobileLoginPage.OtherMobileParams, OtherMobileLoginPage.OtherMobileCallback> {

    public static class OtherMobileParams {
        String phone;
        OtherMobileInfo info;

        public OtherMobileParams(String phone, OtherMobileInfo info) {
            this.phone = phone;
            this.info = info;
        }
    }

    public interface OtherMobileCallback extends PageCallback {
        void onSendCode(int tab);
        void onInputChanged(int tab, String code);
        void onCaptchaResult(int tab, MobileSmsLogin.CountdownListener listener);
    }

    private class OtherMobileTabAdapter extends PageSwitcher {

        /**
         * One config shared by every page the adapter builds.
         */
        LoginPageBase.Config2 vcodeParams;

        {
            // Runs while the adapter is being constructed and reads the outer data, so data.info
            // must be non-null by then or a NullPointerException is thrown.
            vcodeParams = new LoginPageBase.Config2(data.phone, data.info.smsContent, data.info.smsNumber);
        }

        /**
         * Calls resetView on that tab's page. instanceof is false for null, so a missing page, or
         * one that is not a LoginPageBase, is skipped.
         */
        private void startCountdown(int tab) {
            BaseLoginPage page = getPage(tab);
            if (page instanceof LoginPageBase) {
                ((LoginPageBase) page).resetView();
            }
        }

        private void stopCountdown(int tab) {
            BaseLoginPage page = getPage(tab);
            if (page instanceof LoginPageBase) {
                ((LoginPageBase) page).refreshView();
            }
        }

        @Override
        public BaseLoginPage createPage(int tab) {
            switch (tab) {
                case 2:
                    return new Mobile2VvcLogin(activity, vcodeParams, new OtherMobileItemCallback(tab));
                default:
                    return new Mobile2SmsLogin(activity, vcodeParams, new OtherMobileItemCallback(tab));
            }
        }

        @Override
        protected String getPageName(int tab) {
            switch (tab) {
                case 1:
                    return "other_mobile_sms";
                case 2:
                    return "other_mobile_vcode";
            }
            // Only tabs 1 and 2 have names; tab 0 and any others still get the SMS page but a null
            // name.
            return null;
        }
    }

    private class OtherMobileItemCallback implements LoginPageBase.Callback2 {

        /**
         * The tab this callback's page was built for, sent along with input and countdown events.
         */
        private int tab;

        private OtherMobileItemCallback(int tab) {
            this.tab = tab;
        }

        @Override
        public void showMessage(String error) {
            listener.showMessage(error);
        }

        @Override
        public void onCodeInput(String input) {
            listener.onInputChanged(tab, input);
        }

        @Override
        public void onSwitchLogin(int code) {
            // The null check lets the event still reach the listener when tabs has not been
            // assigned yet.
            if (tabs != null) {
                tabs.stopCountdown(tab);
            }
            // Forwards the code supplied by the page, not this callback's tab.
            listener.onSendCode(code);
        }

        @Override
        public void startCountdown(MobileSmsLogin.CountdownListener countdownListener) {
            if (tabs != null) {
                tabs.stopCountdown(tab);
            }
            listener.onCaptchaResult(tab, countdownListener);
        }
    }

    private OtherMobileTabAdapter tabs = new OtherMobileTabAdapter();

    public OtherMobileLoginPage(Activity activity, OtherMobileParams data, OtherMobileCallback listener, AgeTipsView.AgeTipsConfig config) {
        super(activity, data, listener, R.layout.netease_mpay__mobile2_login, config);
    }

    @Override
    protected void initContent() {
        showGoBack(true);
        // Both calls use info.type, so the countdown reset applies to the page just shown; for
        // example, type 2 shows the vcode page and resets it.
        tabs.showPage(data.info.type);
        tabs.startCountdown(data.info.type);
    }

    public void showTab(int position) {
        tabs.showPage(position);
    }

    public void stopCountdown(int type) {
        tabs.stopCountdown(type);
    }

}
