/*
 * Runs the user-center screen for one stored account. onCreate reads the game id and uid from the
 * intent data and loads that account from a per-game PayConfigLoader. It fills the header with the
 * username, copy button, guest warning and avatar, then asks UserInfoTask for option entries.
 * UserInfoTask reports back through onSuccess or onError here, and bindOptions filters those
 * entries into a grid whose taps OptionClickListener turns into web pages, deposit, mail, binding,
 * scanning or recovery flows. Results from child screens come back through onActivityResult by
 * request code, and expired-login signals all lead to one relogin dialog guarded by isRelogging.
 * After setup, the presenter's own exits go through finishWithResult, which clears pending flags,
 * may notify the callback and recheck real-name status, and then finishes.
 */
package com.netease.mpay.usercenter.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityLauncher.ActivityName;
import com.netease.mpay.GlobalConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayManager;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.User;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.logintype.LoginType;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.AccountExtra;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.DailyItem;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.model.OptionsContext;
import com.netease.mpay.account.model.OptionsData;
import com.netease.mpay.account.model.OptionsData.OptionItem;
import com.netease.mpay.account.model.PendingTip;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.AuthCallbackData;
import com.netease.mpay.intent.CancelResult;
import com.netease.mpay.intent.PayOrderData;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.OnePassActionData.ActionType2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.WebLinkData;
import com.netease.mpay.login.MobileLinkProxy;
import com.netease.mpay.login.RestoreProxy;
import com.netease.mpay.login.account.GuestRecoveryCallback;
import com.netease.mpay.login2.BalanceQueryTask;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.HistoryTask;
import com.netease.mpay.login2.SecurityStateTask;
import com.netease.mpay.login2.UserInfoTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.ConfigResp;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.server.response.UserInfoResp;
import com.netease.mpay.usercenter.adapter.OptionAdapter;
import com.netease.mpay.view.widget.GuestBindDialog;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.ClipboardUtils;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.image.CircleTransform;
import com.netease.mpay.widget.image.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class UserCenterPresenter extends BaseUserCenterPresenter implements ResultCallback2<ConfigResp> {

    /**
     * Request code for the logins started by switchAccount and logout. onActivityResult handles it
     * the same way as REQUEST_CODE_GUEST_BIND: the result is passed straight to finishWithResult.
     */
    private final static int REQUEST_CODE_ERROR_LOGIN = 0;
    private final static int REQUEST_CODE_GUEST_BIND = 1;
    /**
     * onActivityResult has no case for this code, so a forum result reaches the default branch,
     * where a CancelResult opens the relogin dialog.
     */
    private final static int REQUEST_CODE_FORUM = 10;
    /**
     * When a PayResult with payStatus 3 comes back under this code, onActivityResult calls logout.
     */
    private final static int REQUEST_CODE_DEPOSIT = 11;

    /**
     * One alerter shared by the copy toasts, the floating username window, the error dialog and
     * the relogin dialog. onCreate creates it before any of its checks.
     */
    private Alerter2 messageDialog;

    /**
     * The stored account for the intent's uid. Once onCreate's checks pass it is non-null, so the
     * code after them reads its fields directly.
     */
    private LoginAccount account;

    /**
     * Gives access to accounts, configs and extras for this game. clearPendingFlags returns early
     * while it is still null.
     */
    private PayConfigLoader accountStore;
    /**
     * Read once in onCreate. notifyOnLogout decides whether login restarts here, historyEnabled
     * gates the history prefetch, and forumUrl feeds the forum option.
     */
    private AccountConfig userConfig;

    private ImageView avatarView;
    private TextView usernameView;
    /**
     * Inflated once with no parent and reused as the content of every popup that showFullUsername
     * opens.
     */
    private View usernameTipView;

    /**
     * Orientation from the last check. onConfigurationChanged compares against it so options are
     * rebound only when it flips, and bindOptions reads it to choose the column count.
     */
    private boolean isLandscape;
    private Resources resources;

    public UserCenterPresenter(FragmentActivity owner) {
        super(owner);
    }

    /**
     * Shows the whole username in a message window, placed just below the view and shifted up by
     * the action bar height.
     */
    private final View.OnClickListener ellipsisClickListener = new ThrottledClickListener() {
        @Override
        public void onViewClick(View v) {
            TextView tv = (TextView) v;
            Layout layout = tv.getLayout();
            if (null != layout) {
                int ellipsisCount = layout.getEllipsisCount(0);
                if (ellipsisCount > 0) {
                    // 有省略号
                    int[] viewLocation = new int[2];
                    v.getLocationOnScreen(viewLocation);
                    // Integer math: for a view at screen y 300, height 50 and an action bar 100
                    // high, 50 / 5 * 6 gives 60, so the window y is 300 + 60 - 100 = 260. The
                    // division runs first, so a height of 52 also gives 60.
                    messageDialog.showMessageWindow(tv.getText().toString(), -1, viewLocation[1] + v.getHeight() / 5 * 6 - getActionBarView().getHeight());
                }
            }
        }
    };

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageDialog = new Alerter2(activity);

        resources = activity.getResources();
        // Without a game id or a callback there is nothing to act for. The activity closes with a
        // plain finish, which skips finishWithResult and its flag cleanup.
        if (((AuthCallbackData) data).getGameId() == null) {
            activity.finish();
            return;
        }
        if (((AuthCallbackData) data).callback == null) {
            activity.finish();
            return;
        }

        isLandscape = SdkAvailability.isLandscapeResource((Context) activity);

        accountStore = new PayConfigLoader(activity, ((AuthCallbackData) data).getGameId());
        account = accountStore.accounts().getAccount(((AuthCallbackData) data).getUid());
        // A missing account, or one lacking either ext flag, closes the screen through
        // finishWithResult with an EmptyResult and the recheck on. account can be null on this
        // path, and finishWithResult and clearPendingFlags both test for that.
        if (account == null || !account.extFlagTwo || !account.extFlagOne) {
            finishWithResult(new EmptyResult(), true);
            return;
        }

        userConfig = accountStore.configs().getAccountConfig();
        activity.setContentView(R.layout.netease_mpay__login_center2);

        usernameTipView = activity.getLayoutInflater().inflate(R.layout.netease_mpay__uesrname_tip, null);

        setCloseButtonVisible(true);

        setBackButtonVisible(false);
        setTitle(resources.getString(R.string.netease_mpay__set_user_center));

        avatarView = ((ImageView) activity.findViewById(R.id.netease_mpay__login_urs_avatar));
        usernameView = ((TextView) activity.findViewById(R.id.netease_mpay__login_center_username));
        // Starts with the mobile field. The tap counter in bindClickListeners can swap it for the
        // user id.
        usernameView.setText(account.mobile);
        // A view keeps only one click listener, so the counter installed by bindClickListeners
        // replaces this one. The long press below still reaches showFullUsername.
        usernameView.setOnClickListener(ellipsisClickListener);
        usernameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showFullUsername();
                return true;
            }
        });
        final View copyBtn = activity.findViewById(R.id.netease_mpay__copy_username);
        // The copy button appears only for login type 1 with a non-empty mobile that contains no
        // asterisk, so text containing asterisks is never offered for copying.
        if (account.loginType == 1 && !TextUtils.isEmpty(account.mobile) && !account.mobile.contains("*")) {
            copyBtn.setVisibility(View.VISIBLE);
            copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtils.copy(activity, usernameView.getText().toString());
                    messageDialog.showMessage(resources.getString(R.string.netease_mpay__copy_success));
                }
            });
            // Posted so it runs after layout, when the parent width is known. The username is
            // capped to leave room for the button: a 600 px parent, a 40 px ic_20 dimen and a 10
            // px left margin give a max width of 550 px.
            copyBtn.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) copyBtn.getParent();

                    RelativeLayout.LayoutParams copyBtnLayoutParam = (RelativeLayout.LayoutParams) copyBtn.getLayoutParams();
                    int maxWidth = parent.getWidth() - resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_20)
                            - copyBtnLayoutParam.leftMargin;

                    usernameView.setMaxWidth(maxWidth);
                }
            });
        } else {
            copyBtn.setVisibility(View.GONE);
        }

        Button switchAccountBtn = (Button) activity.findViewById(R.id.netease_mpay__switch_account);
        if (switchAccountBtn != null) {
            switchAccountBtn.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    // switchAccount starts a new login and then finishes this screen.
                    switchAccount();
                }
            }.withClickAction());
        }

        View guestWarnView = activity.findViewById(R.id.netease_mpay__user_center_guest_warn);
        String guestWarn = null;
        // Bind tips are looked up only for login type 2. For any other type guestWarn stays null
        // and the warning view is hidden.
        if (2 == account.loginType) {
            guestWarn = AccountTypeChecker.load(activity, ((AuthCallbackData) data).getGameId()).getEntrance(2).getBindTips(activity);
        }
        if (!TextUtils.isEmpty(guestWarn)) {
            guestWarnView.setVisibility(View.VISIBLE);
        } else {
            guestWarnView.setVisibility(View.GONE);
        }

        bindClickListeners();

        // With false, the loading view is shown and the loaded content hidden until bindOptions
        // calls showLoading(true).
        showLoading(false);

        // true forces a UserInfoTask even when options are cached. Its outcome arrives in
        // onSuccess or onError.
        refreshUserInfo(true);
    }

    private void showFullUsername() {
        try {
            // The popup opens only when the measured text is wider than the view. Any exception
            // from measuring or showing is logged and swallowed.
            if (usernameView.getPaint().measureText(usernameView.getText().toString()) > usernameView.getWidth()) {
                PopupWindow popupWindow = new PopupWindow(usernameTipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView gameNameTv = (TextView) usernameTipView.findViewById(R.id.netease_mpay__username_tip);
                gameNameTv.setText(usernameView.getText());
                popupWindow.setOutsideTouchable(true);
                // Offsets: a quarter of the view width to the left, and upward by the view height
                // plus the ic_37 dimen, less the font_14 and space_3 dimens.
                popupWindow.showAsDropDown(usernameView,
                        -(int) (usernameView.getWidth() / 4d),
                        -usernameView.getHeight() - activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_37) + activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__font_14) - activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3));
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    private void bindClickListeners() {
        if (avatarView != null) {
            // Hidden counter. From the fifth tap on, every tap shows the SDK version label: the
            // version followed by the two build flags as digits, such as "(1_0)" when only the
            // first flag is set.
            avatarView.setOnClickListener(new View.OnClickListener() {

                private TextView versionView;
                private int count = 0;

                @Override
                public void onClick(View view) {
                    // Looked up on the first tap and kept in the listener afterwards.
                    if (versionView == null) {
                        versionView = (TextView) activity.findViewById(R.id.netease_mpay__login_center_sdk_version);
                    }
                    count++;
                    if (count >= 5) {
                        versionView.setVisibility(View.VISIBLE);
                        String version = String.format("%s(%s_%s)", "5.7.1",
                                GlobalConfig.firstBuildFlag ? "1" : "0", GlobalConfig.secondBuildFlag ? "1" : "0");
                        versionView.setText(version);
                    }
                }
            });
        }
        if (usernameView != null) {
            // Replaces the ellipsis listener set in onCreate.
            usernameView.setOnClickListener(new View.OnClickListener() {
                private int count = 0;

                @Override
                public void onClick(View view) {
                    // Every fifth tap toggles the name. Tap 5 gives showCount 1 (odd), which shows
                    // and copies the user id; tap 10 gives 2 (even), which restores the mobile;
                    // taps in between return early. The count is never reset, so the cycle
                    // repeats.
                    count++;
                    int showCount = count / 5;
                    if (count % 5 != 0) {
                        return;
                    }
                    if (showCount % 2 == 1) {
                        usernameView.setText(account.userId);
                        ClipboardUtils.copy(activity, account.userId);
                        messageDialog.showMessage(resources.getString(R.string.netease_mpay__save_to_clipboard_done));
                    } else {
                        usernameView.setText(account.mobile);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent,
                                 ActivityResult result) {
        // The base class sees the result first; then it is dispatched by request code.
        super.onActivityResult(requestCode, resultCode, intent, result);
        switch (requestCode) {
            // Login and guest-bind results become this activity's result, and the screen closes
            // without the real-name recheck.
            case REQUEST_CODE_ERROR_LOGIN:
            case REQUEST_CODE_GUEST_BIND:
                finishWithResult(result, false);
                return;
            // Code 8 is the mail center launched from OptionClickListener. A login cancel closes
            // the screen with the recheck, and a plain cancel asks for a new login. Any other
            // result uploads state through HistoryTask, whose only handled failure, ERR_LOGOUT,
            // opens the relogin dialog.
            case 8:
                if (result instanceof LoginCancelResult) {
                    reloadOptions(true);
                    return;
                }
                if (result instanceof CancelResult) {
                    showReloginDialog();
                    return;
                }
                new HistoryTask(activity, ((AuthCallbackData) data).getGameId(), ((AuthCallbackData) data).getUid(), HistoryTask.HistoryTaskType.UPLOAD_STATE, new ResultCallback2<ArrayList<DailyItem>>() {
                    @Override
                    public void onSuccess(ArrayList<DailyItem> result) {
                    }

                    @Override
                    public void onError(ErrorCode errorCode, String errorMsg) {
                        if (ErrorCode.ERR_LOGOUT == errorCode) {
                            showReloginDialog();
                        }
                    }
                }).execute();
                return;
            case REQUEST_CODE_DEPOSIT:
                // Only a PayResult with payStatus 3 acts. Any other result from the deposit page
                // leaves the screen open.
                if (result instanceof PayResult) {
                    if (3 == ((PayResult) result).payStatus) {
                        logout();
                    }
                }
                return;
            default:
                // Reached by request code 7 from openOptionPage, by REQUEST_CODE_FORUM and by any
                // other code.
                if (result instanceof CancelResult) {
                    showReloginDialog();
                }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean isLandSpace = SdkAvailability.isLandscapeResource((Context) activity);
        // Rebinding happens only when the landscape resource flag changes. refreshUserInfo(false)
        // reuses cached options when they exist, so in that case no request is made.
        if (isLandscape != isLandSpace) {
            isLandscape = isLandSpace;
            refreshUserInfo(false);
        }
    }

    private void switchAccount() {
        // Login starts in switch mode under REQUEST_CODE_ERROR_LOGIN. The tracking and SDK context
        // reset run only when notifyOnLogout is false. The screen then closes without the recheck.
        MpayManager.getInstance().startLogin(activity, ((AuthCallbackData) data).getBaseData(), ActionType2.SWITCH_ACCOUNT, null, null, ((AuthCallbackData) data).callback, Integer.valueOf(REQUEST_CODE_ERROR_LOGIN));
        if (!userConfig.notifyOnLogout) {
            MCountTracker.trackLoginStart(activity);
            SdkContext.getInstance().reset();
        }
        reloadOptions(false);
    }

    private void logout() {
        // The callback, if present, is told of the logout along with notifyOnLogout. A default
        // login starts here only when there is no callback or notifyOnLogout is false. In every
        // case the screen then closes without the recheck.
        if (((AuthCallbackData) data).callback != null) {
            ((AuthCallbackData) data).callback.onLogout(account.userId, userConfig.notifyOnLogout);
        }
        if (((AuthCallbackData) data).callback == null || !userConfig.notifyOnLogout) {
            MpayManager.getInstance().startLogin(activity, ((AuthCallbackData) data).getBaseData(), ActionType2.DEFAULT, null, null, ((AuthCallbackData) data).callback, Integer.valueOf(REQUEST_CODE_ERROR_LOGIN));
            MCountTracker.trackLoginStart(activity);
            SdkContext.getInstance().reset();
        }
        reloadOptions(false);
    }

    private void openDepositPage() {
        // The account is saved under the intent's uid before the deposit page starts. The result
        // returns under REQUEST_CODE_DEPOSIT.
        accountStore.accounts().saveAccount(account, ((AuthCallbackData) data).getUid(), true);
        ActivityLauncher.start(activity, ActivityName.SelectDepositAmountActivity,
                new PayOrderData(((AuthCallbackData) data).getBaseData(), account.userId, 2, null, null, null), null, Integer.valueOf(REQUEST_CODE_DEPOSIT));
    }

    private void openOptionPage(OptionItem optionItem) {
        // payment_manage opens its own activity. Every other key opens the web links page with the
        // key as its outgoing target, under request code 7.
        ActivityLauncher.start(activity,
                "payment_manage".equals(optionItem.key) ?
                        ActivityName.PaymentManageActivity :
                        ActivityName.WebLinksActivity,
                new WebLinkData(((AuthCallbackData) data).getBaseData(), EcardPayRequest.EcardPayType.OUTGOING).setOutgoing(optionItem.key).setOnLogout(new WebLinkData.WebLinkCallback() {
                    @Override
                    public void onResult(int nResult, String onlineStatus) {
                        // Either of these two codes closes this screen with the recheck and passes
                        // which flag matched to Base64Util.handleStatusChange, with a null user id
                        // if account is null. Any other code is ignored.
                        boolean loginFlag = 1418 == nResult;
                        boolean tokenFlag = 1419 == nResult;
                        if (loginFlag || tokenFlag) {
                            reloadOptions(true);
                            Base64Util.handleStatusChange(activity, account != null ? account.userId : null, loginFlag, tokenFlag);
                        }
                    }
                }), null, Integer.valueOf(7));
    }

    @Override
    public void onError(ErrorCode errorCode, String errorMsg) {
        // UserInfoTask failure path. A relogin error opens the dialog; otherwise cached options
        // are bound if there are any.
        if (errorCode.requiresRelogin()) {
            showReloginDialog();
            return;
        }
        OptionsData configOptions = accountStore.configs().getOptions(account.userId);
        if (configOptions != null) {
            bindOptions(configOptions, accountStore.configs().getOptionsContext(account.userId));
        } else {
            // With no cache, the loading view is hidden and the message is shown in an OK dialog
            // that only dismisses. The content view stays hidden.
            activity.findViewById(R.id.netease_mpay__user_center_loading).setVisibility(View.GONE);

            messageDialog.showOptionalDialog(errorMsg, resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }
            });
        }

    }

    public void onSuccess(ConfigResp data) {
        // A null response changes nothing, so the loading view stays up.
        if (null == data) {
            return;
        }

        bindOptions(data.options, data.optionsContext);
    }

    private void refreshUserInfo(boolean checkCache) {
        if (null == account) {
            return;
        }
        OptionsData configOptions = accountStore.configs().getOptions(account.userId);
        // false binds cached options when they exist. true, or an empty cache, starts a
        // UserInfoTask with this presenter as its callback.
        if (configOptions != null && !checkCache) {
            bindOptions(configOptions, accountStore.configs().getOptionsContext(account.userId));
        } else {
            new UserInfoTask(activity, ((AuthCallbackData) data).getGameId(), ((AuthCallbackData) data).getUid(), this).execute();
        }
        usernameView.setText(account.mobile);

        // The entrance icon for the login type goes in first. When the account has an avatar URL,
        // that image is then loaded into the same view, cropped to a circle in an ic_50 square.
        AccountTypeChecker.load(activity, ((AuthCallbackData) data).getGameId()).getEntrance(account.loginType).showIcon(activity, ((AuthCallbackData) data).getGameId(), avatarView);
        if (!TextUtils.isEmpty(account.avatarUrl)) {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
            new ImageLoader(account.avatarUrl, size, size)
                    .withTransform(new CircleTransform())
                    .load(activity, ((AuthCallbackData) data).getGameId(), avatarView);
        }
    }

    private void showReloginDialog() {
        // UserInfoTask, both HistoryTask calls and the mobile-link flow can all report expired
        // login. This guard keeps it to one dialog, and the flag is cleared only after the user
        // confirms.
        if (isRelogging) {
            return;
        }
        isRelogging = true;
        messageDialog.showOptionalDialog(resources.getString(R.string.netease_mpay__err_login_expired_and_login_again), resources.getString(R.string.netease_mpay__login_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The account is reread from the store and its saved login removed before logout
                // restarts login.
                LoginAccount current = accountStore.accounts().getAccount(((AuthCallbackData) data).getUid());
                if (current != null) {
                    accountStore.accounts().removeLogin(current.userId, current.account);
                }
                logout();
                isRelogging = false;
            }
        });
    }

    private void showLoading(boolean isLoading) {
        View loading = activity.findViewById(R.id.netease_mpay__user_center_loading);
        View content = activity.findViewById(R.id.netease_mpay__user_center_loaded);
        if (loading != null && content != null) {
            // true means loading is done: content visible and loading view gone. false does the
            // reverse. If either view is missing, nothing changes.
            loading.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            content.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set by showReloginDialog and cleared only by that dialog's confirm button.
     */
    private boolean isRelogging = false;

    private void bindOptions(OptionsData options, OptionsContext optionsContext) {
        // Switches to the content view before filtering, even if the grid then turns out to be
        // missing.
        showLoading(true);

        GridView optionsView = ((GridView) activity.findViewById(R.id.netease_mpay__entry_selector_options));
        if (optionsView == null) {
            return;
        }
        // Filters in place. logout and feedback are always dropped. deposit stays when needAas is
        // false, or when real name is set and not strong. qrcode stays only when
        // isSdkNeteasePresent. Any other key stays. With needAas, realnameSet and strong all true,
        // deposit is dropped; with strong false it stays.
        for (Iterator<OptionItem> iterator = options.items.iterator(); iterator.hasNext(); ) {
            OptionItem item = iterator.next();
            if ("logout".equals(item.key) || "feedback".equals(item.key)) {
                // After this removal the key falls to the final else and continues, so no item is
                // removed twice.
                iterator.remove();
            }
            if ("deposit".equals(item.key)) {
                if ((!account.needAas || account.realnameSet)
                        && (!account.needAas || !account.isRealnameStrong())) {
                    continue;
                }
            } else if ("qrcode".equals(item.key)) {
                if (SdkAvailability.isSdkNeteasePresent()) {
                    continue;
                } else {
                    Logger2.debug("isSupportQRCodeScanner is false, remove qrcode");
                }
            } else {
                continue;
            }
            iterator.remove();
        }

        if (options.items.size() > 0) {
            int span;
            // Landscape with two or more items gets 4 columns; portrait, or a single item, gets 3.
            // Landscape with one item still gets 3.
            if (options.items.size() > 1 && isLandscape) {
                span = 4;
            } else {
                span = 3;
            }
            optionsView.setVisibility(View.VISIBLE);
            optionsView.setNumColumns(span);
            optionsView
                    .setAdapter(new OptionAdapter(activity, ((AuthCallbackData) data).getGameId(), account.userId, options, optionsContext, span, new OptionClickListener()).build());
            // The option keys in grid order, handed to the click tracker for this adapter view.
            ArrayList<String> btnLabels = new ArrayList<>();
            for (OptionItem optionItem : options.items) {
                btnLabels.add(optionItem.key);
            }
            MCountTracker.getInstance()
                    .trackAdapterViewClick(optionsView, btnLabels);
        } else {
            optionsView.setVisibility(View.GONE);
        }

        // History is prefetched only when config enables it, the login type is an available
        // non-guest one and the account extra asks for it. ERR_LOGOUT from the prefetch opens the
        // relogin dialog.
        if (userConfig.historyEnabled && LoginType.isAvailableNonGuest(account.loginType)) {
            if (accountStore.extras().getExtra(account.userId).needsHistoryPrefetch()) {
                new HistoryTask(activity, ((AuthCallbackData) data).getGameId(), ((AuthCallbackData) data).getUid(), HistoryTask.HistoryTaskType.PREFETCH_HISTORY, new ResultCallback2<ArrayList<DailyItem>>() {
                    @Override
                    public void onSuccess(ArrayList<DailyItem> result) {
                    }

                    @Override
                    public void onError(ErrorCode errorCode, String errorMsg) {
                        if (ErrorCode.ERR_LOGOUT == errorCode) {
                            showReloginDialog();
                        }
                    }
                }).execute();
            }
        }
    }

    private void reloadOptions(boolean refreshUserInfo) {
        // Closes the screen with no result. The flag decides whether the callback gets
        // onDialogFinish and whether the real-name recheck runs.
        finishWithResult(null, refreshUserInfo);
    }

    /**
     * Every exit from the screen goes through here, including the back and close buttons, so
     * pending flags are cleared before the activity finishes.
     */
    private void finishWithResult(ActivityResult result, boolean recheckRealnameStatus) {
        // Runs first on every call, before any branch.
        clearPendingFlags();
        if (recheckRealnameStatus && ((AuthCallbackData) data).callback != null) {
            ((AuthCallbackData) data).callback.onDialogFinish();
        }

        // Checks in the background only for an account that is not real-name verified, starting
        // the query before the activity finishes below. On success AASProxy gets the status, with
        // these fallbacks for null fields: adult false, realnameSet true, verify status 0. Errors
        // are ignored.
        if (recheckRealnameStatus && account != null && !account.isRealnameVerified()) {
            new BalanceQueryTask(activity, ((AuthCallbackData) data).getGameId(), ((AuthCallbackData) data).getUid(), BalanceQueryTask.BalanceMode.REALNAME_STATUS_IN_BACKGROUND, new BalanceQueryTask.BalanceCallback() {
                @Override
                public void onSuccess(UserInfoResp userInfoResp) {
                    AASProxy.getInstance().updateRealnameStatus(account.userId, LoginTypeHelper.toLoginType(account.platform), "",
                            false, false, userInfoResp.adult == null ? false : userInfoResp.adult,
                            userInfoResp.realnameSet == null ? true : userInfoResp.realnameSet, -1, userInfoResp.realnameVerifyStatus == null ? 0 : userInfoResp.realnameVerifyStatus);
                }

                @Override
                public void onError(ErrorCode errorCode, String errorMsg) {

                }
            }).inBackground().execute();
        }

        // A non-null result finishes the activity through that result; null uses a plain finish.
        if (result != null) {
            result.finishActivity(activity);
        } else {
            activity.finish();
        }
    }

    private void clearPendingFlags() {
        // onCreate assigns accountStore only after its game id and callback checks. A call before
        // that has nothing to clear.
        if (accountStore == null) {
            return;
        }
        PendingTip pendingTip = accountStore.configs().getPendingTip();
        // Saved only when pending was set, so a tip that is already clear causes no write.
        if (pendingTip != null && pendingTip.pending) {
            pendingTip.pending = false;
            accountStore.configs().savePendingTip(pendingTip);
        }

        AccountExtra accountExtra = null;
        // The extra is looked up only for an account with a user id, and saved only when
        // pendingRefresh was set.
        if (account != null && account.userId != null) {
            accountExtra = accountStore.extras().getExtra(account.userId);
        }

        if (accountExtra != null && accountExtra.pendingRefresh) {
            accountExtra.pendingRefresh = false;
            accountStore.extras().saveExtra(account.userId, accountExtra);
        }
    }

    @Override
    protected void onGoBack() {
        // Back and close both finish with the real-name recheck on.
        reloadOptions(true);
    }

    @Override
    protected void onCloseWindow() {
        reloadOptions(true);
    }

    /**
     * parseIntent delegates here. The method is protected and not final, so a subclass can supply
     * its own intent data.
     */
    protected AuthCallbackData createIntentData(Intent intent) {
        return new AuthCallbackData(intent);
    }


    @Override
    public void onBackPressed() {
        // Back always finishes through reloadOptions.
        super.onBackPressed();
        reloadOptions(true);
    }

    /**
     * Dispatches grid taps by option key. Only forum and mail fall through to the shared launch at
     * the end; every other branch handles itself and returns.
     */
    private class OptionClickListener implements OptionAdapter.OptionClickCallback {

        @Override
        public void onOptionClick(OptionItem optionItem) {
            ActivityName activityName;
            IntentData intentData;
            int requestCode;
            if ("forum".equals(optionItem.key)) {
                activityName = ActivityName.WebLinksActivity;
                // The forum opens in the web links page at the configured forumUrl, under
                // REQUEST_CODE_FORUM.
                intentData = new WebLinkData(((AuthCallbackData) data).getBaseData(), EcardPayRequest.EcardPayType.LINK_URL).setUrl(userConfig.forumUrl);
                requestCode = REQUEST_CODE_FORUM;
            } else if ("deposit".equals(optionItem.key)) {
                // Login type 7 goes through SecurityStateTask: its listener opens the deposit page
                // on confirm and logs out on login again. Other types open the deposit page
                // directly.
                if (7 == account.loginType) {
                    SecurityStateTask call = new SecurityStateTask(activity, ((AuthCallbackData) data).getSdkParams(), ((AuthCallbackData) data).getGameId(), ((AuthCallbackData) data).getUid(), new SecurityStateTask.SecurityStateListener() {
                        @Override
                        public void onConfirm() {
                            openDepositPage();
                        }

                        @Override
                        public void onLoginAgain() {
                            logout();
                        }
                    }, account, 13);
                } else {
                    openDepositPage();
                }
                return;
            } else if ("guest_bind".equals(optionItem.key)) {
                // Bind starts only if checkBindAvailable returns true, and its error callback
                // shows the message as a toast. After starting bind, the screen closes without the
                // recheck.
                if (MpayManager.getInstance().checkBindAvailable(activity, ((AuthCallbackData) data).getGameId(), ((AuthCallbackData) data).getUid(), new MpayManager.ErrorCallback() {
                    @Override
                    public void onError(String message) {
                        toast(message);
                    }
                })) {
                    MpayManager.getInstance().startBind(activity, ((AuthCallbackData) data).getBaseData(), false, ((AuthCallbackData) data).callback, null, Integer.valueOf(REQUEST_CODE_GUEST_BIND));
                    reloadOptions(false);
                }
                return;
            } else if ("mail".equals(optionItem.key)) {
                activityName = ActivityName.UserMessageCenter2Activity;
                intentData = new AuthCallbackData(((AuthCallbackData) data).getBaseData(), null);
                // Request code 8 sends the mail center's result to the matching case in
                // onActivityResult.
                requestCode = 8;
            } else if ("logout".equals(optionItem.key)) {
                switchAccount();
                return;
            } else if ("qrcode".equals(optionItem.key)) {
                // The screen is closed with the recheck before the scanner opens.
                reloadOptions(true);
                Base64Util.openScanner(activity, "", "");
                return;
            } else if ("bind_mobile".equals(optionItem.key)) {
                // When mobile link is enabled, it handles the whole flow. Result code 2 opens the
                // relogin dialog, 0 and 1 are silent, and any other code shows a try-later toast.
                // When it is disabled, the option opens as a normal page.
                if (MobileLinkProxy.getInstance().isEnabled()) {
                    MobileLinkProxy.getInstance().showMobileLinkInUserCenter2(activity, new Callback() {
                        @Override
                        public void onFinish(int resultCode, int resultCodeSub) {
                            Logger2.info(String.format("showMobileLinkInUserCenter %s, %s", resultCode, resultCodeSub));
                            if (resultCode == 2) {
                                showReloginDialog();
                            } else if (resultCode != 0 && resultCode != 1) {
                                toast(resources.getString(R.string.netease_mpay__op_failure_and_try_later));
                            }
                        }
                    }, new OnRelatedLoginDisabledCallback() {
                        @Override
                        public boolean onRelatedLoginDisabled() {
                            // Returns true when there is no account, or after an SMS-login account
                            // has been removed and logged out. Returns false and does nothing for
                            // other accounts.
                            if (account == null) {
                                return true;
                            }
                            if (!AccountInfoMapper.isLoginBySms(account)) {
                                return false;
                            }
                            accountStore.accounts().removeLogin(account.userId, account.account);
                            logout();
                            return true;
                        }
                    });
                    return;
                }
                openOptionPage(optionItem);
                return;
            } else if ("guest_recovery".equals(optionItem.key)) {
                RestoreProxy.getInstance().guestRecovery(activity, new GuestRecoveryCallback() {
                    @Override
                    public void onFailure(int resultCode, String errorMsg) {
                        Logger2.info(String.format("guestRecovery %s, %s", resultCode, errorMsg));
                        // Only -1, -6 and -5 produce toasts; any other failure code is only
                        // logged.
                        if (resultCode == -1) {
                            toast(resources.getString(R.string.netease_mpay__guest_recovery_not_support));
                        } else if (resultCode == -6) {
                            toast(resources.getString(R.string.netease_mpay__guest_recovery_external_guest_not_found));
                        } else if (resultCode == -5) {
                            toast(errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String uid, LoginResp loginResp) {
                        ((AuthCallbackData) data).callback.onLogout(account.userId, false);
                        GuestBindDialog dialog = new GuestBindDialog(activity, ((AuthCallbackData) data).getGameId(), loginResp.userId, loginResp.account, loginResp.loginType, loginResp.maskedMobile, ((AuthCallbackData) data).getUid());
                        dialog.show(loginResp.nickname, loginResp.avatarUrl);
                        ((AuthCallbackData) data).callback.onLoginSuccess(new User(uid, loginResp));
                        reloadOptions(true);
                    }
                });
                return;
            } else {
                openOptionPage(optionItem);
                return;
            }
            // Shared launch for forum and mail, using the activity, intent data and request code
            // chosen above.
            ActivityLauncher.start(activity, activityName, intentData, null, Integer.valueOf(requestCode));
        }
    }

}
