/*
 * Shows a login page for saved accounts: a main entry for the selected account, a login button,
 * and, when there are several accounts, a dropdown popup of all of them. bindViews copies the
 * accounts, picks initData.currentAccount or the first account, and wraps the main entry in a
 * UserViewHolder. It then builds a ZoneListView popup whose rows each get their own
 * UserViewHolder. Picking a row moves that account into the main holder and closes the popup, and
 * the login button hands the main holder's account to onAccountSelected. onResume reruns
 * bindViews, replacing the holder and the popup, while hide() dismisses the popup.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountList2;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login.activity.AccountLoginActivityBase;
import com.netease.mpay.view.widget.ZoneListView;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

public class UserListLoginView extends BaseLoginPage<UserListLoginView.UserListModel, UserListLoginView.UserListCallback> {

    /**
     * accountList.defaultAccountId marks the most recent account. hideOtherLogin hides the
     * add-account link and also suppresses the dropdown.
     */
    public static class UserListModel {
        LoginAccount currentAccount;
        public AccountList2 accountList;
        String title;
        boolean hideOtherLogin;

        public UserListModel(LoginAccount currentAccount, AccountList2 accountList, String title, boolean hideOtherLogin) {
            this.currentAccount = currentAccount;
            this.accountList = accountList;
            this.title = title;
            this.hideOtherLogin = hideOtherLogin;
        }
    }

    public interface UserListCallback extends ScreenListener {
        void onAccountSelected(LoginAccount accountInfo);

        void onAddAccount();

        void setupRootView(View iconView);

        void loadAvatar(ImageView iconView, int loginType);
    }

    /**
     * Pairs a popup row's account with whether its userId equals defaultAccountId.
     */
    private static class UserEntry {
        LoginAccount account;
        boolean current;

        UserEntry() {
            this.account = null;
            this.current = false;
        }

        UserEntry(LoginAccount account, boolean current) {
            this.account = account;
            this.current = current;
        }
    }

    /**
     * Holds the main entry. The popup reads it to mark the selected row and writes to it when a
     * row is picked.
     */
    private UserViewHolder userDialog;
    private ZoneListView<UserEntry> userListPopup;

    private View otherLoginView;
    private View qrCodeCheckboxContent;
    private TextView scanCodeTitle;
    private boolean popupDismissed = false;

    /**
     * Does nothing until a popup exists, which requires at least one account. It shows only when
     * hidden and dismisses only when showing, so repeated calls with the same argument have no
     * further effect.
     */
    private void togglePopup(boolean show) {
        if (null == userListPopup) {
            return;
        }
        if (show) {
            if (!userListPopup.isShowing()) {
                userListPopup.show(activity,new ZoneListView.ZoneListCallback() {
                    @Override
                    public void onShow() {

                    }
                });
            }
        } else {
            if(userListPopup.isShowing()) {
                userListPopup.dismiss();
            }
        }
    }

    /**
     * These views are looked up once here and reused by every bindViews call, including those
     * triggered from onResume.
     */
    public UserListLoginView(Activity activity, UserListModel initData, UserListCallback viewCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__out_auth_login), initData, viewCallback);

        this.scanCodeTitle = (TextView) rootView.findViewById(R.id.netease_mpay__login_scancode_title);
        this.otherLoginView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        this.qrCodeCheckboxContent = rootView.findViewById(R.id.netease_mpay__qrcode_login_checkbox_content);
    }

    @Override
    void bindViews() {
        scanCodeTitle.setText(initData.title);
        viewCallback.setupRootView(rootView);
        if (initData == null || initData.hideOtherLogin) {
            otherLoginView.setVisibility(View.GONE);
        } else {
            otherLoginView.setVisibility(View.VISIBLE);
            otherLoginView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.onAddAccount();
                }
            }.withClickAction());
        }

        // When the QR checkbox row is visible, the title's top and bottom margins are replaced
        // with the spacing_15 and spacing_6 dimensions.
        if (qrCodeCheckboxContent.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scanCodeTitle.getLayoutParams();
            layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__spacing_15);
            layoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__spacing_6);
            scanCodeTitle.setLayoutParams(layoutParams);
        }

        // The list stays empty when initData is null or hasAccounts rejects the list. In that case
        // the entry, login button and popup setup below is skipped entirely.
        List<LoginAccount> accounts = new ArrayList<>();
        if (initData != null && AccountLoginActivityBase.hasAccounts(initData.accountList)) {
            accounts.addAll(initData.accountList.accounts);
        }
        if (accounts.size() > 0) {
            LoginAccount currentAccount = initData.currentAccount;
            // If no current account was given, the first saved account becomes the main entry.
            if (null == currentAccount) {
                currentAccount = accounts.get(0);
            }
            String recentUserId = initData.accountList != null ? initData.accountList.defaultAccountId : "";
            View userEntryContainer = rootView.findViewById(R.id.netease_mpay__login_user_item);
            // isActive is passed as true, so the main entry always uses the tagged username view.
            // isCurrent shows the recent tag when this account is the default one.
            userDialog = new UserViewHolder(userEntryContainer, currentAccount, TextUtils.equals(currentAccount.userId, recentUserId), true);
            // The dropdown is enabled only when other login isn't hidden and there are at least
            // two accounts. With one account, the entry gets no list icon and no click handler.
            if (!(initData.hideOtherLogin || accounts.size() <= 1)) {
                userDialog.showListIcon();
                userEntryContainer.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        if (userListPopup != null) {
                            togglePopup(!userListPopup.isShowing());
                        }
                    }
                }.withClickAction());
            }
            View loginButton = rootView.findViewById(R.id.netease_mpay__login);
            loginButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    // The account is read at click time, so a choice made in the popup changes
                    // which account logs in.
                    viewCallback.onAccountSelected(userDialog.getAccount());
                }
            }.withClickAction());

            ArrayList<UserEntry> allEntries = new ArrayList<>();
            for (LoginAccount account : accounts) {
                allEntries.add(new UserEntry(account, TextUtils.equals(recentUserId, account.userId)));
            }

            // This dismisses any popup left from an earlier bindViews before the reference is
            // replaced, so the old one isn't left showing.
            togglePopup(false);
            this.userListPopup = new ZoneListView<UserEntry>(
                allEntries,
                R.layout.netease_mpay__popup_user_list,
                R.id.netease_mpay__user_list,
                R.layout.netease_mpay__login_user_list_item,
                R.dimen.netease_mpay__list_item_01_tall_height,
                R.dimen.netease_mpay__line_05_height,
                3, -1, userEntryContainer, R.dimen.netease_mpay__space_1,
                R.dimen.netease_mpay__space_0, R.id.netease_mpay__user_list_shadow) {
                @Override
                public void onDismiss() {
                    // The main holder is rebound on dismiss so it redraws whichever account it now
                    // holds.
                    togglePopup(false);
                    if(userDialog != null) {
                        userDialog.bindData();
                    }
                }

                @Override
                public void bindItem(View v, UserEntry item, int i) {
                    if (item == null) {
                        return;
                    }
                    View userEntryContainer = v.findViewById(R.id.netease_mpay__login_user_item);
                    View userAddView = v.findViewById(R.id.netease_mpay__login_user_item_add);
                    LoginAccount currentAccount = userDialog.getAccount();

                    new UserViewHolder(userEntryContainer, item.account, item.current,
                        currentAccount != null && TextUtils.equals(currentAccount.userId, item.account.userId));
                    userAddView.setVisibility(View.GONE);
                    userEntryContainer.setVisibility(View.VISIBLE);
                    v.setEnabled(true);
                    v.setClickable(true);
                    v.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        protected void onViewClick(View v) {
                            // The row's recent flag is carried into the main holder together with
                            // the account.
                            userDialog.setAccount(item.account, item.current);
                            togglePopup(false);
                        }
                    }.withClickAction());
                }
            };
        }
    }

    @Override
    public void hide() {
        if(null != userListPopup) {
            userListPopup.dismiss();
        }
        popupDismissed = true;
        super.hide();
    }

    @Override
    public void show() {
        popupDismissed = false;
        super.show();
    }

    @Override
    public void onResume() {
        // The whole page is rebuilt from initData on resume, so the selection returns to
        // initData.currentAccount or the first account.
        bindViews();
    }

    /**
     * Binds one account row. The constructor decides which username view to use; setAccount and
     * bindData refresh the row's contents later.
     */
    private class UserViewHolder {
        LoginAccount account;
        boolean isCurrent;
        boolean isActive;
        ImageView avatar;
        TextView username;
        ImageView timeLogo;
        TextView timeText;
        View regularTag;
        View expandIcon;
        View deleteIcon;
        ImageView deletionIcon;
        View timeContainer;

        UserViewHolder(View v, LoginAccount account, boolean isCurrent, boolean isActive) {
            this.isCurrent = isCurrent;
            this.isActive = isActive;

            regularTag = v.findViewById(R.id.netease_mpay__tag_regular_user);
            // regularTag is taken from the outer view before v is narrowed to the content child,
            // where the other views are found.
            v = v.findViewById(R.id.netease_mpay__login_user_item_content);
            avatar = (ImageView) v.findViewById(R.id.netease_mpay__login_user_avatar);
            // The plain username view is used only when the row is neither the recent account nor
            // the active one; the other variant is hidden. This choice is made once, so a later
            // setAccount does not switch views.
            if (!isCurrent && !isActive) {
                username = (TextView) v.findViewById(R.id.netease_mpay__login_username);
                v.findViewById(R.id.netease_mpay__login_username_with_tag).setVisibility(View.GONE);
            } else {
                username = (TextView) v.findViewById(R.id.netease_mpay__login_username_with_tag);
                v.findViewById(R.id.netease_mpay__login_username).setVisibility(View.GONE);
            }
            username.setVisibility(View.VISIBLE);

            timeContainer = v.findViewById(R.id.netease_mpay__login_time);
            timeLogo = (ImageView) timeContainer.findViewById(R.id.netease_mpay__login_time_logo);
            timeText = (TextView) timeContainer.findViewById(R.id.netease_mpay__login_time_text);

            expandIcon = v.findViewById(R.id.netease_mpay__icon_list_user);
            deleteIcon = v.findViewById(R.id.netease_mpay__icon_delete_user);
            deletionIcon = v.findViewById(R.id.netease_mpay__login_account_deletion);

            setAccount(account, isCurrent);
        }

        void showListIcon() {
            expandIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        }

        void setAccount(LoginAccount account, boolean isCurrent) {
            this.account = account;
            this.isCurrent = isCurrent;
            bindData();
        }

        /**
         * The recent tag follows isCurrent, and the mobile field is shown as the name. The
         * login-time row is hidden when formatLastLogin returns empty. The avatar is loaded by the
         * callback according to loginType, and the deletion icon shows only for accounts in
         * deletion.
         */
        void bindData() {
            this.regularTag.setVisibility(isCurrent?View.VISIBLE:View.GONE);
            this.username.setText(account.mobile);
            timeLogo.setImageDrawable(PluginHelper.getDrawable2(R.drawable.netease_mpay__img_icon_logintime));
            String lastLogin = account.formatLastLogin(activity);
            if (TextUtils.isEmpty(lastLogin)) {
                timeContainer.setVisibility(View.GONE);
            } else {
                timeText.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__last_login_time, lastLogin));
                timeContainer.setVisibility(View.VISIBLE);
            }
            viewCallback.loadAvatar(avatar, account.loginType);
            deletionIcon.setVisibility(account.inAccountDeletion ? View.VISIBLE : View.GONE);
        }

        LoginAccount getAccount() {
            return account;
        }
    }
}
