/*
 * Shows every saved account in an inline list, with a manage/finish toggle instead of a popup.
 * bindViews wires the other-login, manage and finish controls, copies the accounts from the page
 * data and builds the list adapter. Outside edit mode, tapping a row selects that account through
 * the callback. In edit mode, each row's action view opens a delete confirmation that removes the
 * account from the adapter and reports it. Switching modes swaps the manage and finish controls,
 * resizes the list and redraws every row so that its action matches the mode.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.widget.AdapterBinder;
import com.netease.mpay.widget.AntiSkidTouchListener;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.shadow.ShadowLayout;
import com.netease.mpay.view.widget.ZoneListView;

import java.util.ArrayList;
import java.util.List;

public class UserListManagePage extends BaseLoginPage<UserAccountPage.PageData, UserAccountPage.Callback2> {

    private ShadowLayout shadowLayout;
    /**
     * Built by initUserList; it stays null until bindViews has run with page data.
     */
    private AdapterBinder.ItemBinder<LoginAccount> adapter;
    private ListView userListView;
    /**
     * Accounts backing the adapter; each bindViews creates a new list.
     */
    private List<LoginAccount> users;
    private View manageView;
    private View finishView;
    private View otherLoginView;

    /**
     * Edit-mode flag read by updateListLayout and by every row render. bindViews does not reset
     * it.
     */
    private boolean editing = false;

    /**
     * Does nothing when the mode is unchanged. It relies on bindViews having found the manage,
     * finish and other-login views, which holds because only their click handlers call it.
     */
    private void setEditMode(boolean editing) {
        if (editing == this.editing) {
            return;
        }
        this.editing = editing;
        manageView.setVisibility(editing ? View.GONE : View.VISIBLE);
        finishView.setVisibility(editing ? View.VISIBLE : View.GONE);
        // The other-login entry is toggled only when the page data enables it, so a hidden entry
        // stays hidden in both modes.
        if (initData.showOtherLogin) {
            otherLoginView.setVisibility(editing ? View.GONE : View.VISIBLE);
        }
        // Resizes the list for the new mode and re-renders the rows so each gets the delete or the
        // login action.
        if (adapter != null) {
            updateListLayout();
            adapter.notifyDataSetChanged();
        }
    }

    public UserListManagePage(Activity activity, UserAccountPage.PageData data, UserAccountPage.Callback2 callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_user2), data, callback);
    }

    /**
     * Leaves the list untouched when there is no account list or the list is empty.
     */
    private void loadUsers(List<LoginAccount> users) {
        if (hasUsers()) {
            users.addAll(initData.userList.accounts);
        }
    }

    private void initUserList() {
        userListView = (ListView) rootView.findViewById(R.id.netease_mpay__user_list2);
        shadowLayout = (ShadowLayout) rootView.findViewById(R.id.netease_mpay__user_list_shadow);
        shadowLayout.setShadowRadius(activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_user_landscape_radius));
        // Sized before the adapter exists. users must already be filled, since the height is
        // computed from its size.
        updateListLayout();

        adapter = new AdapterBinder.AdapterHolder<LoginAccount>(activity, userListView, users, R.layout.netease_mpay__login_user_item_content2, new AdapterBinder.ItemBinder.ItemRenderer<LoginAccount>() {
            @Override
            public void renderItem(View itemView, final LoginAccount item, final int position) {
                if (item == null) {
                    return;
                }
                // A new holder is made for every render; it binds the row's account and then the
                // actions for the current mode.
                UserItemHolder holder = new UserItemHolder(itemView, item);
                holder.bindActions(position, editing);
            }
        }).build();
    }

    private boolean hasUsers() {
        return initData != null && initData.userList != null && initData.userList.accounts.size() > 0;
    }

    /**
     * Passes the account count with a factor of 3.5 in edit mode and 2.5 otherwise, so each mode
     * switch recomputes the height with a different factor.
     */
    private void updateListLayout() {
        ZoneListView.setListHeight(activity, shadowLayout, userListView, users.size(),
                R.dimen.netease_mpay__login_user_item_content_height,
                R.dimen.netease_mpay__space_5, editing ? 3.5 : 2.5);
    }

    /**
     * Binds one account to a rendered row and wires its login or delete action.
     */
    private class UserItemHolder {

        View itemView;
        ImageView avatarView;
        TextView nameView;
        View mobileInfoView;
        TextView mobileInfoTextView;
        View actionView;
        LoginAccount user;

        View loginIcon;
        View deleteIcon;

        ImageView deletionView;

        UserItemHolder(View itemView, LoginAccount account) {
            bindViews(itemView);
            bind(account);
        }

        /**
         * On confirm, the account is taken out of the adapter before the callback is told; cancel
         * runs no action. The dialog is cancelable.
         */
        private void showDeleteDialog() {
            viewCallback.showConfirmDialog(PluginHelper.getText(activity, R.string.netease_mpay__warnning_delete_user),
                    PluginHelper.getText(activity, R.string.netease_mpay__confirm_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            adapter.removeItem(user);
                            viewCallback.removeUser(user);
                        }
                    }, PluginHelper.getText(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }, true);
        }

        private void bindViews(View itemView) {
            this.itemView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.netease_mpay__login_user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.netease_mpay__login_username);
            mobileInfoView = itemView.findViewById(R.id.netease_mpay__login_mobile_info);
            mobileInfoTextView = (TextView) mobileInfoView.findViewById(R.id.netease_mpay__login_mobile_info_text);

            actionView = itemView.findViewById(R.id.netease_mpay__user_action);
            loginIcon = itemView.findViewById(R.id.netease_mpay__icon_user_login);
            deleteIcon = itemView.findViewById(R.id.netease_mpay__icon_delete_user);

            deletionView = (ImageView) itemView.findViewById(R.id.netease_mpay__login_account_deletion);
        }

        /**
         * In edit mode, the delete listener goes on the action view and the row itself is made
         * non-clickable. Otherwise, the login listener goes on the whole row, the action view is
         * made non-clickable and an anti-skid touch listener is added to the row.
         */
        void bindActions(final int index, boolean editing) {
            final View actionView;
            final View.OnClickListener listener;
            if (editing) {
                loginIcon.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
                ViewUtils.setBackground(itemView, R.drawable.netease_mpay__img_userlist_cell);
                itemView.setClickable(false);
                actionView = this.actionView;
                listener = new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        showDeleteDialog();
                    }
                }.withClickAction();
            } else {
                loginIcon.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
                ViewUtils.setBackground(itemView, R.drawable.netease_mpay__userlist_cell);
                this.actionView.setClickable(false);
                itemView.setOnTouchListener(new AntiSkidTouchListener());
                actionView = this.itemView;
                listener = new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        viewCallback.selectUser(user);
                    }
                }.withClickAction();
            }

            // Only one of the two views gets a listener here; the other keeps any listener set on
            // it earlier.
            actionView.setOnClickListener(listener);
        }

        private void bind(LoginAccount user) {
            this.user = user;

            viewCallback.loadAvatar(avatarView, user.loginType);
            nameView.setText(user.mobile);
            // The masked mobile line is hidden when there is no masked mobile. For accounts that
            // AccountInfoMapper reports as SMS logins, a fixed suffix is appended to it.
            if (TextUtils.isEmpty(user.maskedMobile)) {
                mobileInfoView.setVisibility(View.GONE);
            } else {
                mobileInfoView.setVisibility(View.VISIBLE);
                String maskedMobile = user.maskedMobile;
                if (AccountInfoMapper.isLoginBySms(user)) {
                    maskedMobile += "（关联登录）";
                }
                mobileInfoTextView.setText(maskedMobile);
            }

            deletionView.setVisibility(user.inAccountDeletion ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Rebinds everything on each resume, rebuilding the account list and the adapter from
        // initData.
        bindViews();
    }

    @Override
    void bindViews() {
        // Without page data nothing is bound, and users and the adapter stay as they were.
        if (initData == null) {
            return;
        }
        otherLoginView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        if (initData.showOtherLogin) {
            otherLoginView.setVisibility(View.VISIBLE);
            otherLoginView.setOnTouchListener(new AntiSkidTouchListener());
            otherLoginView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.addUser();
                }
            }.withClickAction());
        } else {
            otherLoginView.setVisibility(View.GONE);
        }

        manageView = rootView.findViewById(R.id.netease_mpay__user_list_manage);
        // Manage and finish get enlarged touch areas; manage enters edit mode and finish leaves
        // it.
        ViewUtils.expandTouchAreaDefault(manageView).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                setEditMode(true);
            }
        }.withClickAction());
        finishView = rootView.findViewById(R.id.netease_mpay__user_list_finish);
        ViewUtils.expandTouchAreaDefault(finishView).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                setEditMode(false);
            }
        }.withClickAction());

        // A new list is filled before initUserList, because updateListLayout and the adapter both
        // read it.
        users = new ArrayList<>();
        loadUsers(users);
        initUserList();
    }
}
