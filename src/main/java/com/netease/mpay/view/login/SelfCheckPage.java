/*
 * Switches between a mobile entry page on tab 0 and a one-pass check page on tab 1, which reads
 * the mobile, sign, SDK version and entry type held in the params. submitCheck stores those values
 * and then opens tab 1, and initContent opens tab 1 only when such values are already present.
 * Page actions are forwarded to SelfCheckCallback, and the check page's login-with-other action
 * returns to tab 0.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.widget.ImageView;

import com.netease.mpay.R;
import com.netease.mpay.account.model.ZoneInfo;
import com.netease.mpay.view.login3.BaseLoginPage;
import com.netease.mpay.view.login3.LoginPageData;
import com.netease.mpay.view.login3.NoneUserMobileLoginPage;
import com.netease.mpay.view.login3.OnePassLoginView;
import com.netease.mpay.view.login3.PageSwitcher;
import com.netease.mpay.widget.AgeTipsView;

import java.util.ArrayList;

public class SelfCheckPage extends BaseView<SelfCheckPage.SelfCheckParams, SelfCheckPage.SelfCheckCallback> {

    public static class SelfCheckParams extends LoginPageData<SelfCheckParams> {

        /**
         * Stays null until withCheck runs; initContent uses null to choose tab 0.
         */
        OnePassLoginView.AccountInfo2 checkParams = null;

        public SelfCheckParams(ArrayList<ZoneInfo> list) {
            super(list);
        }

        /**
         * Replaces any earlier check values and returns this, so calls can be chained.
         */
        public SelfCheckParams withCheck(String mobile, String sign, String sdkVersion, int entryType) {
            checkParams = new OnePassLoginView.AccountInfo2(mobile, sign, sdkVersion, entryType);
            return this;
        }
    }

    public interface SelfCheckCallback extends PageCallback {

        void showError(String msg);

        void showToast(String msg);

        void showHint(String text);

        void setLoading(boolean loading);

        void showAvatar(ImageView imageView);

        void onServiceRuleClick();

        void onNext();

        void onRetry();

        boolean isEnabled();
    }

    private class SelfCheckTabAdapter extends PageSwitcher {

        @Override
        public BaseLoginPage createPage(int tab) {
            switch (tab) {
                case 1:
                    // The return ends this case; without it, control would fall into the default
                    // branch.
                    return new OnePassLoginView(activity, data.checkParams, new OnePassLoginView.Callback2() {
                        @Override
                        public void onPrivacyRuleClick() {
                            // The check page's actions go to differently named callback methods:
                            // privacy-rule clicks call onNext, link clicks call showToast, login
                            // calls showHint, and rule checks call setLoading.
                            listener.onNext();
                        }

                        @Override
                        public void loadAccountIcon(ImageView avatarView) {
                            listener.showAvatar(avatarView);
                        }

                        @Override
                        public void showMessage(String msg) {
                            // The view's message is passed to showMessage, not to the
                            // callback's showError.
                            listener.showMessage(msg);
                        }

                        @Override
                        public void onLinkClick(String msg) {
                            listener.showToast(msg);
                        }

                        @Override
                        public void onLogin(String msg) {
                            listener.showHint(msg);
                        }

                        @Override
                        public void onLoginWithOther() {
                            showDefault();
                        }

                        @Override
                        public void onRuleChecked(boolean loading) {
                            listener.setLoading(loading);
                        }

                        @Override
                        public void onServiceRuleClick() {
                            listener.onServiceRuleClick();
                        }

                    });
                default:
                    // Any tab other than 1 builds the entry page from a new LoginPageData holding
                    // the account list and the prefilled mobile and text, not from the params
                    // object itself.
                    NoneUserMobileLoginPage page = new NoneUserMobileLoginPage(activity, new LoginPageData<LoginPageData>(data.accountList).setPrefilledMobile(data.prefilledMobile).setPrefilledText(data.prefilledText), new NoneUserMobileLoginPage.NoneUserMobileLoginActions() {
                        @Override
                        public void onMobileLogin(String text) {
                            // Mobile login text goes to showError, and cleared input goes to
                            // onRetry; isEnabled supplies the enabled state.
                            listener.showError(text);
                        }

                        @Override
                        public void showMessage(String msg) {
                            listener.showMessage(msg);
                        }

                        @Override
                        public boolean isMobileLoginEnabled() {
                            return listener.isEnabled();
                        }

                        @Override
                        public void onInputCleared() {
                            listener.onRetry();
                        }
                    });
                    return page;
            }
        }

        @Override
        protected String getPageName(int tab) {
            switch (tab) {
                case 0:
                    return "user_index";
                case 1:
                    return "mobile_selfcheck";
            }
            // Tabs other than 0 and 1 get a null name.
            return null;
        }
    }

    private SelfCheckTabAdapter tabs;

    public SelfCheckPage(Activity activity, SelfCheckParams data, SelfCheckCallback listener, AgeTipsView.AgeTipsConfig config) {
        super(activity, data, listener, R.layout.netease_mpay__login_content, config);
        // The back control is set here in the constructor rather than in initContent, and tabs is
        // created only after super returns.
        showGoBack(true);
        tabs = new SelfCheckTabAdapter();
    }

    /**
     * uniqueTag is stored as the check's mobile before tab 1 is shown, so a page created by this
     * showPage call reads the new values.
     */
    public void submitCheck(String uniqueTag, String sign, String sdkVersion, int accountType) {
        data.withCheck(uniqueTag, sign, sdkVersion, accountType);
        tabs.showPage(1);
    }

    public void showDefault() {
        tabs.showPage(0);
    }

    @Override
    protected void initContent() {
        tabs.showPage(data.checkParams != null ? 1 : 0);
    }
}
