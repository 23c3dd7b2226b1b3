/*
 * Shows one account row for the account to log in with, plus a popup list of all saved accounts
 * that opens when that row is tapped. bindViews builds the row and the popup from the page data.
 * Picking a popup entry rebinds the row, and the login button hands the row's current account to
 * the callback. The popup ends with an add/delete entry whose delete action puts the list into an
 * edit mode with per-row delete buttons; each deletion is confirmed through a dialog before the
 * account leaves the list and is reported to the callback. The content below the row is hidden
 * while the popup is open, except while hide() has paused the page.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountList2;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.view.widget.PopupListWindow;
import com.netease.mpay.view.widget.ZoneListView;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

public class UserAccountPage extends BaseLoginPage<UserAccountPage.PageData, UserAccountPage.Callback2> {
    /**
     * Popup of saved accounts. It is null until bindViews finds at least one account, and it is
     * set back to null when deletions leave it with no items.
     */
    PopupListWindow<UserListItem> userList;

    /**
     * Row showing the account the login button will use. It is cleared together with userList when
     * the last item is deleted.
     */
    UserItemView userItem;

    /**
     * Set by hide() and cleared by show(). While it is set, setContentVisible leaves the content
     * view alone.
     */
    private boolean paused = false;

    public UserAccountPage(Activity activity, PageData data, Callback2 callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_user), data, callback);
    }

    /**
     * Leaves the list untouched when there is no account list or the list is empty, so callers
     * check the size afterwards.
     */
    private void addOtherUsers(List<LoginAccount> users) {
        if (hasOtherUsers()) {
            users.addAll(initData.userList.accounts);
        }
    }

    /**
     * Builds a new popup on each call and replaces userList with it. bindViews dismisses any
     * previous popup through togglePopup(false) before calling this.
     */
    private void showUserPopup(final List<LoginAccount> rawUsers, final String currentLoginId, View parent) {

        ArrayList<UserListItem> users = new ArrayList<>();
        for (LoginAccount account : rawUsers) {
            // An entry is marked selected when its id equals currentLoginId, which bindViews
            // passes as the account list's default id. This gives the default account the regular
            // tag in the list.
            users.add(new UserListItem(account, TextUtils.equals(currentLoginId, account.userId)));
        }

        // trailing entry holding the add / delete actions
        users.add(new UserListItem());

        userList = new PopupListWindow<UserListItem>(users, R.layout.netease_mpay__popup_user_list, R.id.netease_mpay__user_list, R.layout.netease_mpay__login_user_list_item,
                R.dimen.netease_mpay__list_item_01_tall_height, R.dimen.netease_mpay__line_05_height,
                3, -1,
                new PopupListWindow.LastItemConfig(R.dimen.netease_mpay__list_item_01_dwarf_height),
                new PopupListWindow.FooterConfig(R.id.netease_mpay__footer_view, R.dimen.netease_mpay__list_item_01_dwarf_height,
                        R.id.netease_mpay__footer_view_divider, R.dimen.netease_mpay__line_05_height),
                parent, R.dimen.netease_mpay__space_1, R.dimen.netease_mpay__space_0, R.id.netease_mpay__user_list_shadow) {

            // Edit-mode flag for this popup. setEditing compares against the old value before
            // overwriting it.
            boolean editing = false;

            @Override
            public void onDismiss() {
                // Dismissal always leaves edit mode, shows the page content again and redraws the
                // main row, which a tap or deletion in the list may have rebound. The null check
                // covers the case where deleting the last account has cleared userItem.
                setEditing(false);
                togglePopup(false);

                if (userItem != null) {
                    userItem.updateView();
                }
            }

            @Override
            public void bindFooter(View footer) {
                // Tapping the footer only leaves edit mode; it does not close the popup.
                footer.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        setEditing(false);
                    }
                }.withClickAction());
            }

            @Override
            public void bindItem(View view, final UserListItem item, final int position) {

                if (item == null) {
                    return;
                }

                View userItemView = view.findViewById(R.id.netease_mpay__login_user_item);
                View addView = view.findViewById(R.id.netease_mpay__login_user_item_add);

                // The trailing entry shows its add/delete actions only outside edit mode. The same
                // listener is set on each button, icon and label, so a tap on any of them
                // responds.
                if (item.isAddItem() && !editing) {
                    userItemView.setVisibility(View.GONE);
                    addView.setVisibility(View.VISIBLE);

                    ThrottledClickListener addListener = new ThrottledClickListener() {
                        @Override
                        protected void onViewClick(View v) {
                            // Closes the popup before asking the callback to add an account.
                            togglePopup(false);
                            viewCallback.addUser();
                        }
                    }.withClickAction();

                    ThrottledClickListener deleteListener = new ThrottledClickListener() {
                        @Override
                        protected void onViewClick(View v) {
                            setEditing(true);
                        }
                    }.withClickAction();

                    addView.findViewById(R.id.netease_mpay__add_user).setOnClickListener(addListener);
                    addView.findViewById(R.id.netease_mpay__add_user_icon).setOnClickListener(addListener);
                    addView.findViewById(R.id.netease_mpay__add_user_text).setOnClickListener(addListener);
                    addView.findViewById(R.id.netease_mpay__delete_user).setOnClickListener(deleteListener);
                    addView.findViewById(R.id.netease_mpay__delete_user_icon).setOnClickListener(deleteListener);
                    addView.findViewById(R.id.netease_mpay__delete_user_text).setOnClickListener(deleteListener);
                } else {
                    // A popup row counts as current when it holds the same user id as the main
                    // row. That flag decides whether confirming its deletion rebinds the main row.
                    LoginAccount currentUser = userItem.getUser();
                    UserItemView user = new UserItemView(userItemView, item.user, item.selected,
                            currentUser != null && TextUtils.equals(currentUser.userId, item.user.userId));
                    user.bindDeleteButton(position, editing);
                    addView.setVisibility(View.GONE);
                    userItemView.setVisibility(View.VISIBLE);

                    // Outside edit mode, a tap makes this account the main row's account and
                    // closes the popup. The early return keeps the listener from being cleared
                    // below.
                    if (!editing) {
                        view.setEnabled(true);
                        view.setClickable(true);

                        view.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            protected void onViewClick(View v) {
                                userItem.bind(item.user, item.selected);
                                togglePopup(false);
                            }
                        }.withClickAction());

                        return;
                    } else {
                        // In edit mode the row itself is disabled, so only its delete icon reacts.
                        view.setEnabled(false);
                    }
                }

                // Reached for the add/delete entry and for rows in edit mode. The row view is made
                // non-clickable, and any listener an earlier binding set on it is removed.
                view.setClickable(false);
                view.setOnClickListener(null);
            }

            // Entering edit mode asks the popup to refresh its items for editing. Leaving edit
            // mode after having been in it appends a new trailing add/delete entry. When edit mode
            // was already off, nothing is appended, so repeated dismissals do not add extra
            // entries. The popup is made non-cancelable while editing.
            private void setEditing(boolean editing) {
                if (userList != null) {
                    PopupListWindow popup = userList;
                    Activity containerActivity = activity;
                    if (editing) {
                        popup.updateItems(containerActivity, editing);
                    } else if (this.editing) {
                        popup.appendItem(containerActivity, new UserListItem(), editing);
                    }
                    userList.setCancelable(!editing);
                }

                // Assigned last because the branch above compares the new value with the old one.
                this.editing = editing;
            }
        };
    }

    /**
     * Does nothing until a popup exists. If the popup is closed, opening it returns at once, and
     * the content is hidden only by the show callback once the popup is up. If the popup is
     * already open, only the content is hidden. Closing dismisses an open popup and always shows
     * the content.
     */
    private void togglePopup(boolean show) {
        PopupListWindow<UserListItem> popup = this.userList;
        if (popup == null) {
            return;
        }
        boolean contentVisible;
        if (show) {
            if (!popup.isShowing()) {
                this.userList.show(activity, new ZoneListView.ZoneListCallback() {
                    @Override
                    public void onShow() {
                        setContentVisible(false);
                    }
                });
                return;
            }
            contentVisible = false;
        } else {
            if (popup.isShowing()) {
                this.userList.dismiss();
            }
            contentVisible = true;
        }
        setContentVisible(contentVisible);
    }

    /**
     * Skipped while paused, so a hidden page does not get its content switched on or off.
     */
    private void setContentVisible(boolean visible) {
        if (!paused) {
            rootView.findViewById(R.id.netease_mpay__login_with_user_content).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Assumes accounts is non-null whenever userList is set.
     */
    private boolean hasOtherUsers() {
        return initData != null && initData.userList != null && initData.userList.accounts.size() > 0;
    }

    @Override
    void bindViews() {
        // The other-login entry leads to addUser, the same callback as the add action in the
        // popup.
        View otherLoginView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        if (initData != null && initData.showOtherLogin) {
            otherLoginView.setVisibility(View.VISIBLE);
            otherLoginView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.addUser();
                }
            }.withClickAction());
        } else {
            otherLoginView.setVisibility(View.GONE);
        }
        List<LoginAccount> users = new ArrayList<>();
        addOtherUsers(users);
        // With no accounts nothing below runs: there is no main row and no popup, and the login
        // button gets no listener here.
        if (users.size() > 0) {
            LoginAccount currentUser = initData.currentUser;
            // Falls back to the first saved account when the page data names no current user.
            LoginAccount user = currentUser == null ? users.get(0) : currentUser;
            String regularUserId;
            if (initData.userList != null) {
                regularUserId = initData.userList.defaultAccountId;
            } else {
                regularUserId = "";
            }
            View userItemView = rootView.findViewById(R.id.netease_mpay__login_user_item);
            // The main row is built with isCurrent true, so it uses the tagged name view. Its
            // selected flag shows the regular tag when it holds the default account.
            userItem = new UserItemView(userItemView, user, TextUtils.equals(user.userId, regularUserId), true);
            userItem.showListIcon();
            userItemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    if (userList != null) {
                        // Each tap flips the popup between open and closed.
                        togglePopup(!userList.isShowing());
                    }
                }
            }.withClickAction());
            rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    // Reads the row at tap time, so it uses any account chosen from the popup
                    // since binding.
                    viewCallback.selectUser(userItem.getUser());
                }
            }.withClickAction());
            // Runs before showUserPopup so that a popup left from an earlier bind is dismissed and
            // the content is shown again before userList is replaced. On the first bind userList
            // is null and this does nothing.
            togglePopup(false);
            showUserPopup(users, regularUserId, userItemView);
        }
    }

    @Override
    public void hide() {
        // The popup is dismissed before paused is set, so any content change triggered during the
        // dismissal still reaches the view.
        PopupListWindow<UserListItem> popup = this.userList;
        if (popup != null) {
            popup.dismiss();
        }
        paused = true;
        super.hide();
    }

    @Override
    public void show() {
        paused = false;
        super.show();
    }

    @Override
    public void onResume() {
        // Rebinds the whole page on each resume. This rebuilds the main row and a new popup from
        // initData, and the new popup starts outside edit mode.
        bindViews();
    }

    /**
     * List entry for the popup. An entry without a user is the trailing add/delete entry.
     */
    static class UserListItem {
        LoginAccount user;
        boolean selected;

        UserListItem() {
            user = null;
            selected = false;
        }

        UserListItem(LoginAccount user, boolean selected) {
            this.user = user;
            this.selected = selected;
        }

        boolean isAddItem() {
            return user == null;
        }
    }

    /**
     * Binds one account to a row layout. It is used both for the main row and for each popup row,
     * and takes viewCallback and activity from the page.
     */
    class UserItemView {
        LoginAccount user;
        boolean selected;
        boolean isCurrent;
        View regularTagView;
        ImageView avatarView;
        TextView nameView;
        View loginTimeView;
        ImageView loginTimeLogo;
        TextView loginTimeText;
        View listIcon;
        View deleteIcon;
        ImageView deletionView;

        /**
         * The constructor flags fix which name view is used. Later bind calls update the tag and
         * the text but not that choice.
         */
        UserItemView(View view, LoginAccount user, boolean selected, boolean isCurrent) {
            bindViews(view, selected, isCurrent);
            bind(user, selected);
        }

        private void bindViews(View view, boolean selected, boolean isCurrent) {
            this.selected = selected;
            this.isCurrent = isCurrent;
            regularTagView = view.findViewById(R.id.netease_mpay__tag_regular_user);
            View content = view.findViewById(R.id.netease_mpay__login_user_item_content);
            avatarView = (ImageView) content.findViewById(R.id.netease_mpay__login_user_avatar);
            int hiddenNameId;
            // Rows that are neither selected nor current use the plain name view; the others use
            // the variant shown with the tag. The unused view is hidden.
            if (!selected && !isCurrent) {
                nameView = (TextView) content.findViewById(R.id.netease_mpay__login_username);
                hiddenNameId = R.id.netease_mpay__login_username_with_tag;
            } else {
                nameView = (TextView) content.findViewById(R.id.netease_mpay__login_username_with_tag);
                hiddenNameId = R.id.netease_mpay__login_username;
            }
            content.findViewById(hiddenNameId).setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            loginTimeView = content.findViewById(R.id.netease_mpay__login_time);
            loginTimeLogo = (ImageView) loginTimeView.findViewById(R.id.netease_mpay__login_time_logo);
            loginTimeText = (TextView) loginTimeView.findViewById(R.id.netease_mpay__login_time_text);
            listIcon = content.findViewById(R.id.netease_mpay__icon_list_user);
            deleteIcon = content.findViewById(R.id.netease_mpay__icon_delete_user);
            deletionView = (ImageView) content.findViewById(R.id.netease_mpay__login_account_deletion);
        }

        void showListIcon() {
            listIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        }

        /**
         * Always hides the list icon. In edit mode it shows a delete icon whose tap opens a
         * cancelable confirmation dialog; otherwise it hides the delete icon.
         */
        void bindDeleteButton(final int position, boolean editable) {
            listIcon.setVisibility(View.GONE);
            if (editable) {
                ThrottledClickListener listener = new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        viewCallback.showConfirmDialog(PluginHelper.getText(activity, R.string.netease_mpay__warnning_delete_user),
                                PluginHelper.getText(activity, R.string.netease_mpay__confirm_delete),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (userList == null) {
                                    return;
                                }
                                // Removes by the position captured when the row was bound.
                                UserListItem removed = userList.removeItem(activity, position);
                                if (removed != null && removed.user != null) {
                                    // the shown account was removed, fall back to the first remaining one
                                    if (isCurrent) {
                                        // The first item is used only if it carries an account, so
                                        // the add/delete entry is never bound to the main row.
                                        UserListItem first = userList.getItem(0);
                                        if (first != null && first.user != null) {
                                            userItem.bind(first.user, first.selected);
                                        }
                                    }
                                    // When no items remain, the popup is closed, and both it and
                                    // the main row are dropped. togglePopup and the dismiss
                                    // handler skip them after that.
                                    if (userList.getCount() <= 0) {
                                        userList.dismiss();
                                        userList = null;
                                        userItem = null;
                                    }
                                    // The callback is told about every removed account, whether or
                                    // not the list became empty.
                                    viewCallback.removeUser(removed.user);
                                }
                            }
                        }, PluginHelper.getText(activity, R.string.netease_mpay__cancel),
                                new DialogInterface.OnClickListener() {
                            // Cancel runs no action.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                            }
                        }, true);
                    }
                }.withClickAction();
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setOnClickListener(listener);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Replaces the row's account and selected flag, then redraws. The user must be non-null
         * because updateView reads its fields.
         */
        void bind(LoginAccount user, boolean selected) {
            this.user = user;
            this.selected = selected;
            updateView();
        }

        /**
         * Shows the regular tag from the selected flag and the account's mobile field as the name.
         * The last-login line appears only when formatLastLogin returns text. The avatar is loaded
         * through the callback by login type, and a badge shows while the account is in deletion.
         */
        void updateView() {
            regularTagView.setVisibility(selected ? View.VISIBLE : View.GONE);
            nameView.setText(user.mobile);
            loginTimeLogo.setImageDrawable(PluginHelper.getDrawable2(R.drawable.netease_mpay__img_icon_logintime));
            String lastLoginTime = user.formatLastLogin(activity);
            if (TextUtils.isEmpty(lastLoginTime)) {
                loginTimeView.setVisibility(View.GONE);
            } else {
                loginTimeText.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__last_login_time, lastLoginTime));
                loginTimeView.setVisibility(View.VISIBLE);
            }
            viewCallback.loadAvatar(avatarView, user.loginType);
            deletionView.setVisibility(user.inAccountDeletion ? View.VISIBLE : View.GONE);
        }

        LoginAccount getUser() {
            return user;
        }
    }

    /**
     * Input for the page: the account to show first, the saved account list with its default id,
     * and whether the other-login entry is shown.
     */
    public static class PageData {
        LoginAccount currentUser;
        AccountList2 userList;
        boolean showOtherLogin;

        public PageData(LoginAccount currentUser, AccountList2 userList, boolean showOtherLogin) {
            this.currentUser = currentUser;
            this.userList = userList;
            this.showOtherLogin = showOtherLogin;
        }
    }

    /**
     * Actions the page hands to its host: adding, selecting and removing accounts, loading avatars
     * and showing confirmation dialogs.
     */
    public interface Callback2 extends ScreenListener {
        void addUser();

        void loadAvatar(ImageView avatarView, int loginType);

        void removeUser(LoginAccount user);

        void showConfirmDialog(String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable);

        void selectUser(LoginAccount user);
    }

}
