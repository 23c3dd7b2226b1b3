/*
 * Shows a binding screen with three tabs: tab 0 binds a mobile number, tab 1 is an
 * account-and-password login page, and any other tab lists the available entrance channels.
 * initContent first rebuilds filteredAccounts from the supplied accounts, dropping null and type-7
 * entries, and then picks the starting tab. The tab pages read that filtered list when they are
 * created. Every user action on a page is forwarded to BindCallback, which performs the
 * submission, message display and navigation.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.account.model.ZoneInfo;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.view.login3.BaseLoginPage;
import com.netease.mpay.view.login3.BindMobilePage;
import com.netease.mpay.view.login3.MoreChannelView;
import com.netease.mpay.view.login3.PageSwitcher;
import com.netease.mpay.view.login3.UrsLoginPage;

import java.util.ArrayList;

public class BindPage extends BaseView<BindPage.BindParams, BindPage.BindCallback> {

    /**
     * Carries the raw entrance list and the zone user info; initContent accepts a null accounts
     * list and treats it as having no accounts.
     */
    public static class BindParams {
        public BindParams(ArrayList<EntranceConfig> accounts, ArrayList<ZoneInfo> userInfos) {
            this.accounts = accounts;
            this.userInfos = userInfos;
        }

        ArrayList<EntranceConfig> accounts;
        ArrayList<ZoneInfo> userInfos;
    }

    public interface BindCallback extends PageCallback {
        void onMobileSubmit(String mobile);
        String getTag(int tab);
        void showTab(int tab);
        void onAccountClick(View view, TextView desc, EntranceConfig account);
        void onSubmit(String username, String passwd, UrsLoginPage.LoginCallback callback);
        void onSkip();
        void onCancel();
        boolean hasAccount();
        void onDone();
    }

    /**
     * Builds each tab's page when it is needed and names it; the pages share the outer data,
     * listener and filteredAccounts.
     */
    private class BindTabAdapter extends PageSwitcher {

        @Override
        public BaseLoginPage createPage(int tab) {
            // The default label sits before case 1, but Java matches labels by value, not by
            // order, so tab 1 still builds the login page and only tabs other than 0 and 1 reach
            // the channel list.
            switch (tab) {
                case 0: {
                    BindMobilePage mobilePage = new BindMobilePage(activity,
                            new BindMobilePage.BindMobileData(data.userInfos, filteredAccounts),
                            new BindMobilePage.BindMobileListener() {
                                @Override
                                public void onOtherChannelClick() {
                                    // Leaving the mobile tab opens the login tab 1 when exactly
                                    // one filtered account remains and its type is 1, and the
                                    // channel list on tab 2 otherwise. For example, one type-1
                                    // account opens tab 1, and two accounts open tab 2.
                                    showGoBack(true);
                                    tabs.showPage((filteredAccounts != null && filteredAccounts.size() == 1 && 1 == filteredAccounts.get(0).type) ? 1 : 2);
                                }

                                @Override
                                public void onMobileLogin(String msg) {
                                    listener.onMobileSubmit(msg);
                                }

                                @Override
                                public void showMessage(String msg) {
                                    listener.showMessage(msg);
                                }

                                @Override
                                public void onInputCleared() {
                                    listener.onDone();
                                }

                                @Override
                                public boolean isMobileLoginEnabled() {
                                    // Mobile binding is enabled only while the callback reports an
                                    // account.
                                    return listener.hasAccount();
                                }
                            });
                    return mobilePage;
                }

                default: {
                    // The channel list runs in bind mode over the filtered list; choosing a
                    // channel asks the callback to show a tab instead of switching tabs here.
                    MoreChannelView accountsPage = new MoreChannelView(activity, new MoreChannelView.EntranceModel(MoreChannelView.EntranceMode.BIND, filteredAccounts), new MoreChannelView.EntranceListener() {
                        @Override
                        public void onChannelSelected(int tab) {
                            listener.showTab(tab);
                        }

                        @Override
                        public void onEntranceItemClick(View channelView, TextView descView, EntranceConfig account) {
                            listener.onAccountClick(channelView, descView, account);
                        }

                        @Override
                        public void showMessage(String msg) {
                            listener.showMessage(msg);
                        }
                    });
                    return accountsPage;
                }
                case 1: {
                    // The login page's forgot-password and register actions map onto onCancel and
                    // onSkip, so any change on either side has to keep this pairing in step.
                    UrsLoginPage loginPage = new UrsLoginPage(activity, new UrsLoginPage.UrsLoginData(false, listener.getTag(1)), new UrsLoginPage.UrsLoginActions() {
                        @Override
                        public void onForgotPassword() {
                            listener.onCancel();
                        }

                        @Override
                        public void onRegister() {
                            listener.onSkip();
                        }

                        @Override
                        public void onLogin(String username, String passwd, UrsLoginPage.LoginCallback callback) {
                            listener.onSubmit(username, passwd, callback);
                        }

                        @Override
                        public void showMessage(String msg) {
                            listener.showMessage(msg);
                        }
                    });
                    return loginPage;
                }
            }
        }

        @Override
        protected String getPageName(int tab) {
            switch (tab) {
                case 0:
                    return "guest_bind_mobile";
                case 1:
                    return "guest_bind_urs";
                case 2:
                    return "guest_bind_other";
                default:
                    break;
            }
            // Tabs outside 0 to 2 have no name and get null.
            return null;
        }
    }

    /**
     * Builds its pages through createPage when showPage is called on it.
     */
    private BindTabAdapter tabs = new BindTabAdapter();
    /**
     * initContent refills this list, and the pages receive it when they are created. Clearing it
     * first keeps repeated initContent calls from adding duplicate entries.
     */
    private ArrayList<EntranceConfig> filteredAccounts = new ArrayList<EntranceConfig>();

    public BindPage(Activity activity, BindParams data, BindCallback listener) {
        super(activity, data, listener, R.layout.netease_mpay__bind);
    }

    @Override
    protected void initContent() {
        showGoBack(false);
        filteredAccounts.clear();
        if (data.accounts != null) {
            for (EntranceConfig entry : data.accounts) {
                // entries of type 7 are not offered for binding
                if (entry != null && 7 != entry.type) {
                    filteredAccounts.add(entry);
                }
            }
        }

        // Null accounts fall through to the channel list, as the loop above allows null. A
        // list that lost entries in filtering, such as one type-7 or null entry, opens the mobile
        // tab.
        if (data.accounts != null && data.accounts.size() > filteredAccounts.size()) {
            tabs.showPage(0);
        } else if (data.accounts != null && 1 == data.accounts.size() && 1 == data.accounts.get(0).type) {
            tabs.showPage(1);
        } else {
            tabs.showPage(2);
        }
    }

    /**
     * Returns to the mobile tab with the back control hidden, the same state initContent sets up
     * before choosing a tab.
     */
    public void showDefault() {
        showGoBack(false);
        tabs.showPage(0);
    }
}
