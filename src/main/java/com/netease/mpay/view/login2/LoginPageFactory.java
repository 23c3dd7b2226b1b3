/*
 * Builds login pages on demand for the PageSwitcher base. Each page index is turned into a
 * LoginPage value, and the new page's callbacks are wired to the layout's listener and to the
 * layout itself. All three fields are read from the LoginLayout once, at construction, so every
 * page built later shares the same layout, params and listener. Most actions that start a login or
 * change page first check the layout's privacy checkbox. When it is unchecked, they hand the
 * action to runIfAgreed or runIfAgreedOrSkip instead of running it.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.bridge.BridgeLoginCallback;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.login.activity.QrLoginHelper;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.view.login3.BaseLoginPage;
import com.netease.mpay.view.login3.DouyinCloudLoginPage;
import com.netease.mpay.view.login3.LoginPageBase;
import com.netease.mpay.view.login3.LoginPageData;
import com.netease.mpay.view.login3.Mobile2SmsLogin;
import com.netease.mpay.view.login3.MobileSmsLogin;
import com.netease.mpay.view.login3.MoreChannelView;
import com.netease.mpay.view.login3.NoneUserLoginPage;
import com.netease.mpay.view.login3.NoneUserMobileLoginPage;
import com.netease.mpay.view.login3.OnePassLoginView;
import com.netease.mpay.view.login3.OtherChannelModeOneView;
import com.netease.mpay.view.login3.OtherChannelModeTwoView;
import com.netease.mpay.view.login3.PageSwitcher;
import com.netease.mpay.view.login3.QrCodeLoginView;
import com.netease.mpay.view.login3.UrsLoginPage;
import com.netease.mpay.view.login3.UserAccountPage;
import com.netease.mpay.view.login3.UserListManagePage;

class LoginPageFactory extends PageSwitcher {
    /**
     * Layout that owns this factory; it supplies the activity, the privacy checkbox, the account,
     * accountCallback and the page-switch helpers that the pages call back into.
     */
    private final LoginLayout host;
    /**
     * Login params taken from host.data at construction; if host.data is replaced later, this
     * factory keeps using the old object.
     */
    private final LoginParams data;
    /**
     * The layout's listener, captured once; most page actions end in one call on it.
     */
    private final LoginView callbacks;

    /**
     * login must not be null, since its data and listener fields are read here.
     */
    public LoginPageFactory(LoginLayout login) {
        host = login;
        data = host.data;
        callbacks = login.listener;
    }

    @Override
    public BaseLoginPage createPage(int pageIndex) {
        // The index comes from PageSwitcher and is read as a LoginPage ordinal, so it has to match
        // the enum order.
        LoginPage page = LoginPage.fromOrdinal(pageIndex);
        switch (page) {
            // The default falls into this case, so any LoginPage value without its own case gets
            // the first more-channel page. That page is built from the first group of accountInfo,
            // or from null when accountInfo is missing.
            case LOGIN_MORE_CHANNEL_FIRST_PAGE:
            default:
                return new MoreChannelView(host.activity,
                        new MoreChannelView.EntranceModel(MoreChannelView.EntranceMode.LOGIN,
                                data.accountInfo != null ? data.accountInfo.getFirstGroup() : null),
                        new MoreChannelView.EntranceListener() {
                            @Override
                            public void onEntranceItemClick(View itemView, TextView textView, EntranceConfig entranceConfig) {
                                callbacks.bindTitle(itemView, textView, entranceConfig);
                            }

                            @Override
                            public void showMessage(String message) {
                                callbacks.showToastMessage(message);
                            }

                            @Override
                            public void onChannelSelected(int pageType) {
                                // Page type 10001 is switched to at once. With the box unchecked,
                                // any other type goes through runIfAgreed, so the switch happens
                                // only on that path. Example: type 10001 with the box unchecked
                                // switches directly, while any other type waits. Every
                                // onChannelSelected below repeats this rule.
                                if (10001 != pageType && !host.privacyCheckbox.isChecked()) {
                                    host.runIfAgreed(() -> {
                                        callbacks.setPageIndex(pageType);
                                    });
                                } else {
                                    callbacks.setPageIndex(pageType);
                                }
                            }
                        });
            case LOGIN_WITH_USER:
                // One callback object serves both account pages chosen below, so both forward
                // avatars, dialogs, messages and user changes the same way.
                UserAccountPage.Callback2 callback = new UserAccountPage.Callback2() {
                    @Override
                    public void loadAvatar(ImageView imageView, int pageType) {
                        callbacks.setIcon(imageView, pageType);
                    }

                    @Override
                    public void addUser() {
                        // Adding a user does nothing while the listener reports loading; otherwise
                        // the layout reselects a page.
                        if (!callbacks.isLoading()) {
                            host.reselectPage();
                        }
                    }

                    @Override
                    public void removeUser(LoginAccount account) {
                        callbacks.onLoginResult(account);
                    }

                    @Override
                    public void selectUser(LoginAccount account) {
                        callbacks.onLoginSuccess(account);
                    }

                    @Override
                    public void showConfirmDialog(String title, String message, DialogInterface.OnClickListener positiveButtonListener,
                                  String negativeButtonTitle, DialogInterface.OnClickListener negativeButtonListener, boolean isShowCloseButton) {
                        callbacks.showDialog(title, message, positiveButtonListener, negativeButtonTitle, negativeButtonListener, isShowCloseButton);
                    }

                    @Override
                    public void showMessage(String message) {
                        callbacks.showToastMessage(message);
                    }
                };
                // A multi-account login sub type gets the list page and any other sub type gets
                // the single-account page. Each is built from a new host.createLoginInfo() result.
                if (AccountTypeChecker.LoginSubType.isMultiAccount(data.loginSubType)) {
                    return new UserListManagePage(host.activity,
                            host.createLoginInfo(),
                            callback);
                } else {
                    return new UserAccountPage(host.activity,
                            host.createLoginInfo(),
                            callback);
                }
            // Built on channelTypes and on whether the login type is supported. Mobile login here
            // is enabled only while the listener reports privacy agreed, and clearing the input
            // calls onClickLogin.
            case LOGIN_PREFER_MOBILE_FIRST_PAGE:
                return new OtherChannelModeTwoView(host.activity,
                        new OtherChannelModeTwoView.OtherChannelModel(data.channelTypes, AccountTypeChecker.LoginType.isSupported(data.loginType),
                                data.accountInfo),
                        new OtherChannelModeTwoView.OtherChannelListener() {
                            @Override
                            public void onChannelItemClick(View itemView, EntranceConfig entranceConfig) {
                                callbacks.bindItem(itemView, entranceConfig);
                            }

                            @Override
                            public void showMessage(String message) {
                                callbacks.showToastMessage(message);
                            }

                            @Override
                            public void onMobileLogin(String errorMessage) {
                                // With the box checked the toast is shown at once; otherwise the
                                // same action goes to runIfAgreedOrSkip with true. onMobileLogin2
                                // and the mobile handlers of the other pages follow this pattern.
                                if (host.privacyCheckbox.isChecked()) {
                                    callbacks.showToast(errorMessage);
                                } else {
                                    host.runIfAgreedOrSkip(() -> callbacks.showToast(errorMessage), true);
                                }
                            }

                            @Override
                            public boolean isMobileLoginEnabled() {
                                return callbacks.isPrivacyAgreed();
                            }

                            @Override
                            public void onInputCleared() {
                                callbacks.onClickLogin();
                            }

                            @Override
                            public void onMobileLogin2(String account) {
                                if (host.privacyCheckbox.isChecked()) {
                                    callbacks.setAccount(account);
                                } else {
                                    host.runIfAgreedOrSkip(() -> callbacks.setAccount(account), true);
                                }
                            }

                            @Override
                            public void onEntranceItemClick(View contentView, TextView titleView, EntranceConfig entranceConfig) {
                                callbacks.bindChannelView(contentView, titleView, entranceConfig);
                            }

                            @Override
                            public void onChannelSelected(int pageType) {
                                if (10001 != pageType && !host.privacyCheckbox.isChecked()) {
                                    host.runIfAgreed(() -> {
                                        callbacks.setPageIndex(pageType);
                                    });
                                } else {
                                    callbacks.setPageIndex(pageType);
                                }
                            }
                        });
            // This case differs from the one above in four ways: it uses channelTypesAll and
            // OtherChannelModeOneView, mobile login is always disabled and clearing the input does
            // nothing. Item binding, messages and the privacy-gated actions are the same.
            case LOGIN_PREFER_MOBILE2_FIRST_PAGE:
                return new OtherChannelModeOneView(host.activity,
                        new OtherChannelModeTwoView.OtherChannelModel(data.channelTypesAll, AccountTypeChecker.LoginType.isSupported(data.loginType),
                                data.accountInfo),
                        new OtherChannelModeTwoView.OtherChannelListener() {
                            @Override
                            public void onChannelItemClick(View itemView, EntranceConfig entranceConfig) {
                                callbacks.bindItem(itemView, entranceConfig);
                            }

                            @Override
                            public void showMessage(String message) {
                                callbacks.showToastMessage(message);
                            }

                            @Override
                            public void onMobileLogin(String errorMessage) {
                                if (host.privacyCheckbox.isChecked()) {
                                    callbacks.showToast(errorMessage);
                                } else {
                                    host.runIfAgreedOrSkip(() -> callbacks.showToast(errorMessage), true);
                                }
                            }

                            @Override
                            public boolean isMobileLoginEnabled() {
                                return false;
                            }

                            @Override
                            public void onInputCleared() {
                            }

                            @Override
                            public void onMobileLogin2(String account) {
                                if (host.privacyCheckbox.isChecked()) {
                                    callbacks.setAccount(account);
                                } else {
                                    host.runIfAgreedOrSkip(() -> callbacks.setAccount(account), true);
                                }
                            }

                            @Override
                            public void onEntranceItemClick(View contentView, TextView titleView, EntranceConfig entranceConfig) {
                                callbacks.bindChannelView(contentView, titleView, entranceConfig);
                            }

                            @Override
                            public void onChannelSelected(int pageType) {
                                if (10001 != pageType && !host.privacyCheckbox.isChecked()) {
                                    host.runIfAgreed(() -> {
                                        callbacks.setPageIndex(pageType);
                                    });
                                } else {
                                    callbacks.setPageIndex(pageType);
                                }
                            }
                        });
            // Mobile page without a user, built on channelTypes. Its enabled check and input
            // clearing match the prefer-mobile page, and its mobile action passes the entered
            // string through the same privacy gate.
            case LOGIN_MOBILE_CHANNEL:
                return new NoneUserMobileLoginPage<>(host.activity,
                        new LoginPageData<>(data.channelTypes), new NoneUserMobileLoginPage
                        .NoneUserMobileLoginActions() {
                            @Override
                            public void showMessage(String message) {
                                callbacks.showToastMessage(message);
                            }

                            @Override
                            public boolean isMobileLoginEnabled() {
                                return callbacks.isPrivacyAgreed();
                            }

                            @Override
                            public void onInputCleared() {
                                callbacks.onClickLogin();
                            }

                            @Override
                            public void onMobileLogin(String account) {
                                if (host.privacyCheckbox.isChecked()) {
                                    callbacks.showToast(account);
                                } else {
                                    host.runIfAgreedOrSkip(() -> callbacks.showToast(account), true);
                                }
                            }
                        });
            // Counterpart built on channelTypesAll; it exposes only messages and onMobileLogin2,
            // which is gated the same way.
            case LOGIN_MOBILE2_CHANNEL:
                return new NoneUserLoginPage<>(host.activity,
                        new LoginPageData<>(data.channelTypesAll),
                        new NoneUserLoginPage.NoneUserLoginActions() {

                            @Override
                            public void showMessage(String message) {
                                callbacks.showToastMessage(message);
                            }

                            @Override
                            public void onMobileLogin2(String account) {
                                if (host.privacyCheckbox.isChecked()) {
                                    callbacks.setAccount(account);
                                } else {
                                    host.runIfAgreedOrSkip(() -> callbacks.setAccount(account), true);
                                }
                            }
                        });
            case LOGIN_URS_CHANNEL:
                // The URS page gets a fixed true flag and the params token, and each of its four
                // actions is forwarded to one listener method without any privacy check.
                return new UrsLoginPage(host.activity, new UrsLoginPage.UrsLoginData(true, data.token), new UrsLoginPage.UrsLoginActions() {
                    @Override
                    public void onForgotPassword() {
                        callbacks.finishPage();
                    }

                    @Override
                    public void onRegister() {
                        callbacks.hideLoading();
                    }

                    @Override
                    public void showMessage(String message) {
                        callbacks.showToastMessage(message);
                    }

                    @Override
                    public void onLogin(String title, String inst, UrsLoginPage.LoginCallback callback) {
                        callbacks.showConfirm(title, inst, callback);
                    }
                });
            // Both one-pass values share one page built from data.verifyParams, and getPageName
            // gives both the same name.
            case LOGIN_MOBILE_ONE_PASS:
            case LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE:
                return new OnePassLoginView(host.activity,
                        data.verifyParams,
                        new OnePassLoginView.Callback2() {

                            @Override
                            public void onLinkClick(String url) {
                                callbacks.showMessage(url);
                            }

                            @Override
                            public void showMessage(String message) {
                                callbacks.showToastMessage(message);
                            }

                            @Override
                            public void loadAccountIcon(ImageView imageView) {
                                // Unlike the account page, which passes the caller's page type,
                                // this icon is always loaded with type 7.
                                callbacks.setIcon(imageView, 7);
                            }

                            @Override
                            public void onLogin(String tip) {
                                callbacks.showTip(tip);
                            }

                            @Override
                            public void onRuleChecked(boolean isLoading) {
                                // The loading state reported by the page is copied to the listener
                                // as is.
                                callbacks.setLoading(isLoading);
                            }

                            @Override
                            public void onLoginWithOther() {
                                // Choosing another login leaves this page through the layout's
                                // switch to the mobile channel, not through setPageIndex.
                                host.switchToMobileChannel();
                            }

                            @Override
                            public void onServiceRuleClick() {
                                callbacks.onClickClose();
                            }

                            @Override
                            public void onPrivacyRuleClick() {
                                callbacks.onClickRegister();
                            }
                        });
            // Same wiring as the first more-channel page, but it reads the second group of
            // accountInfo, with the same null guard.
            case LOGIN_MORE_CHANNEL_SECOND_PAGE:
                return new MoreChannelView(host.activity,
                        new MoreChannelView.EntranceModel(MoreChannelView.EntranceMode.LOGIN,
                                data.accountInfo != null ? data.accountInfo.getSecondGroup() : null),
                        new MoreChannelView.EntranceListener() {
                            @Override
                            public void onEntranceItemClick(View itemView, TextView textView, EntranceConfig entranceConfig) {
                                callbacks.bindTitle(itemView, textView, entranceConfig);
                            }

                            @Override
                            public void showMessage(String message) {
                                callbacks.showToastMessage(message);
                            }

                            @Override
                            public void onChannelSelected(int pageType) {
                                if (10001 != pageType && !host.privacyCheckbox.isChecked()) {
                                    host.runIfAgreed(() -> {
                                        callbacks.setPageIndex(pageType);
                                    });
                                } else {
                                    callbacks.setPageIndex(pageType);
                                }
                            }
                        });
            case LOGIN_QRCODE_LOGIN:
                // Built with a null second argument; the page asks the callbacks below whether it
                // may start and where to go back to.
                return new QrCodeLoginView(host.activity,
                        null, new QrCodeLoginView.QrCodeCallback() {
                    @Override
                    public boolean isQrLoginReady() {
                        // True only when the back button exists and is VISIBLE, so a null button
                        // or one that is INVISIBLE or GONE gives false.
                        return host.goBackButton != null && host.goBackButton.getVisibility() == View.VISIBLE;
                    }

                    @Override
                    public void setQrLoginHandler(QrLoginHelper.QrLoginHandler qrLoginHandler) {
                        // The handler created by the page is handed to the listener's showWidget.
                        callbacks.showWidget(qrLoginHandler);
                    }

                    @Override
                    public void fallbackLogin() {
                        // A missing accountInfo falls back to the mobile channel, as the
                        // more-channel pages also guard it; the flag picks the first more-channel
                        // page over the mobile channel.
                        if (data.accountInfo != null && data.accountInfo.flag) {
                            host.switchPage(LoginPage.LOGIN_MORE_CHANNEL_FIRST_PAGE, true, true);
                        } else {
                            host.switchToMobileChannel();
                        }
                    }

                    @Override
                    public void showMessage(String message) {
                        callbacks.showToastMessage(message);
                    }

                    @Override
                    public void startQrLogin() {
                        callbacks.onBack();
                    }
                });
            case LOGIN_DOUYIN_CLOUD:
                // Looks up the channel config for code 30. The page also gets channelInfo and a
                // flag that any channels exist, which is the negation of hasNoChannels().
                EntranceConfig douyinConfig = data.findChannel(30);
                return new DouyinCloudLoginPage<>(host.activity,
                        new DouyinCloudLoginPage.DouyinCloudLoginData(data.channelInfo, douyinConfig, !data.hasNoChannels()),
                        new DouyinCloudLoginPage.DouyinCloudLoginActions() {

                            @Override
                            public void showMessage(String message) {
                                callbacks.showToastMessage(message);
                            }

                            @Override
                            public void onCloudLogin() {
                                // Wrapped in a Runnable so the same bridge login can run now or
                                // later through runIfAgreed.
                                Runnable action = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The bridge login only starts after privacy is agreed; a
                                        // failure only shows its message.
                                        MPayBridge.getInstance().login(host.activity, null, new BridgeLoginCallback() {

                                            @Override
                                            public void onFailure(int result, String msg) {
                                                callbacks.showToastMessage(msg);
                                            }

                                            @Override
                                            public void onSuccess(String login, String nuaToken, String nuaPnkey) {
                                                // On success the token is passed on with code 30,
                                                // the same code used for the config lookup above.
                                                callbacks.showError(30, nuaToken);
                                            }
                                        });
                                    }
                                };
                                // With the box checked the bridge login starts at once on the
                                // calling thread; otherwise it starts only through runIfAgreed.
                                if (host.privacyCheckbox.isChecked()) {
                                    action.run();
                                } else {
                                    host.runIfAgreed(action);
                                }
                            }

                            @Override
                            public void onOtherLogin() {
                                // Switching to the channel page does nothing while the listener
                                // reports loading.
                                if (!callbacks.isLoading()) {
                                    host.switchToChannelPage();
                                }
                            }
                        });
            case LOGIN_MOBILE2_VERIFY:
                // Verify page set up with code 30, the layout's current account and two false
                // flags.
                return new Mobile2SmsLogin(host.activity,
                        new LoginPageBase.Config2(30, host.account, false, false),
                        new LoginPageBase.Callback2() {
                            @Override
                            public void onCodeInput(String info) {
                                // accountCallback is optional; when it is null, code input and
                                // countdown requests are dropped without any message.
                                if (host.accountCallback != null) {
                                    host.accountCallback.onInput(info);
                                }
                            }

                            // Switch requests from the verify page are ignored.
                            @Override
                            public void onSwitchLogin(int pageId) {
                            }

                            @Override
                            public void startCountdown(MobileSmsLogin.CountdownListener listener) {
                                if (host.accountCallback != null) {
                                    host.accountCallback.onSelected(listener);
                                }
                            }

                            @Override
                            public void showMessage(String msg) {
                                callbacks.showToastMessage(msg);
                            }
                        }
                );
        }
    }

    /**
     * Refreshes the current page only when it is the SMS verify page. Any other page is left as it
     * is, and so is a null page, because instanceof is false for null.
     */
    public void retryCurrentPage() {
        BaseLoginPage page = getCurrentPage();
        if (page instanceof Mobile2SmsLogin) {
            ((Mobile2SmsLogin) page).refreshView();
        }
    }

    /**
     * Returns names for the account, one-pass, prefer-mobile and more-channel pages. Every other
     * page, including QR, Douyin, URS, verify and the mobile channels, gets null because the
     * switch has no default.
     */
    @Override
    protected String getPageName(int index) {
        String name = null;
        LoginPage page = LoginPage.fromOrdinal(index);
        switch (page) {
            case LOGIN_WITH_USER:
                name = "token_login";
                break;
            case LOGIN_MOBILE_ONE_PASS:
            case LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE:
                name = "mobile_selfcheck";
                break;
            case LOGIN_PREFER_MOBILE_FIRST_PAGE:
            case LOGIN_PREFER_MOBILE2_FIRST_PAGE:
                name = "user_index";
                break;
            case LOGIN_MORE_CHANNEL_SECOND_PAGE:
            case LOGIN_MORE_CHANNEL_FIRST_PAGE:
                name = "more_login";
                break;
        }
        return name;
    }
}
