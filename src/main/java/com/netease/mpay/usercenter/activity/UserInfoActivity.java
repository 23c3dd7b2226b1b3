/*
 * Shows the signed-in account card, with the mobile number, the nickname in wide layouts and a
 * round avatar, plus close and switch-account buttons. onCreate needs a callback and a stored
 * account with both flags set; otherwise it finishes, with an EmptyResult in the account case.
 * Every close path goes through closeWithResult, which calls onDialogFinish only for
 * cancellations. Switching account starts a new login flow and closes without that notification. A
 * configuration change re-renders the card only when the wide-layout state flips.
 */
package com.netease.mpay.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.IntentPage;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PhoneUtils;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.AuthCallbackData;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.image.CircleTransform;
import com.netease.mpay.widget.image.ImageLoader;

public class UserInfoActivity extends IntentPage<AuthCallbackData> {

    public UserInfoActivity(FragmentActivity activity) {
        super(activity);
    }

    private PayConfigLoader userInfoLoader;
    private LoginAccount userInfo;
    private AccountConfig appConfig;

    private boolean isWideLayout;

    /**
     * isCancelled alone decides whether onDialogFinish is called; a null result means a plain
     * finish with no result delivered.
     */
    private void closeWithResult(final ActivityResult result, boolean isCancelled) {
        if (isCancelled && data.callback != null) {
            data.callback.onDialogFinish();
        }
        if (result != null) {
            result.finishActivity(activity);
        } else {
            activity.finish();
        }
    }

    private void close(boolean isCancelled) {
        closeWithResult(null, isCancelled);
    }

    @Override
    public boolean isInterceptTouch() {
        // The superclass result is not used: any intercepted touch closes the page as a
        // cancellation and is reported as handled.
        super.isInterceptTouch();
        close(true);
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        // Back always closes as a cancellation and reports that it was handled.
        close(true);
        return true;
    }

    private void refreshUserInfo() {
        if (userInfo == null) {
            return;
        }

        TextView usernameTv = activity.findViewById(R.id.netease_mpay__login_center_username);
        // An empty mobile number leaves the username text as the layout defines it.
        if (!TextUtils.isEmpty(userInfo.mobile)) {
            usernameTv.setText(userInfo.mobile);
        }

        TextView nickTv = activity.findViewById(R.id.netease_mpay__login_center_nickname);
        // The nickname appears only in the wide layout and only when PhoneUtils accepts it as
        // non-null text; otherwise the view is removed with GONE.
        if (isWideLayout && PhoneUtils.isNotNullText(userInfo.nickname)) {
            nickTv.setVisibility(View.VISIBLE);
            nickTv.setText(userInfo.nickname);
        } else {
            nickTv.setVisibility(View.GONE);
        }

        // Without an avatar URL the avatar view keeps its layout image.
        if (TextUtils.isEmpty(userInfo.avatarUrl)) {
            return;
        }

        Resources resources = activity.getResources();
        int iconSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
        ImageLoader loader = new ImageLoader(userInfo.avatarUrl, iconSize, iconSize);
        final ImageView avatarImgView = activity.findViewById(R.id.netease_mpay__login_urs_avatar);
        // CircleTransform crops the square icon-size image to a circle before it is placed in the
        // view.
        loader.transform(new CircleTransform()).into(activity, data.getGameId(), avatarImgView);
    }

    private void switchAccount() {
        // With customSwitchAccount, no RouteCallback is passed and the login-start tracking below
        // is skipped.
        MpayManager.getInstance().startLogin(activity, data.getCommonData(), OnePassActionData.ActionType2.SWITCH_ACCOUNT,
                null, appConfig.customSwitchAccount ? null : new ActivityLauncher.RouteCallback(false), data.callback, 0);

        if (!appConfig.customSwitchAccount) {
            MCountTracker.trackLoginStart(activity);

            LoginTraceLog.traceLoginStart();
        }

        // Closed as not cancelled, so onDialogFinish is not called while the new login flow
        // continues with the same callback.
        close(false);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        boolean isWideLayout = SdkAvailability.isLandscapeResource((Context) activity);
        // XOR is true only when the stored and new layout states differ, so a change that keeps
        // the same orientation does not re-render.
        if (this.isWideLayout ^ isWideLayout) {
            this.isWideLayout = isWideLayout;
            refreshUserInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is required, since every close path and the account switch report through
        // it.
        if (data.callback == null) {
            activity.finish();
            return;
        }

        isWideLayout = SdkAvailability.isLandscapeResource((Context) activity);

        userInfoLoader = new PayConfigLoader(activity, data.getGameId());
        userInfo = userInfoLoader.getAccountStore().getAccount(data.getUserType());
        if (userInfo == null || !userInfo.extFlagOne || !userInfo.extFlagTwo) {
            // Missing or incomplete accounts finish with an EmptyResult and notify the callback as
            // a cancellation.
            closeWithResult(new EmptyResult(), true);
            return ;
        }
        appConfig = userInfoLoader.getConfigStore().getConfig();

        activity.setContentView(R.layout.netease_mpay__login_center_user_info_3rd);

        Button switchAccountButton = activity.findViewById(R.id.netease_mpay__switch_account);

        // Only the close control is offered; the go-back button is hidden.
        activity.findViewById(R.id.netease_mpay__go_back).setVisibility(View.GONE);
        activity.findViewById(R.id.netease_mpay__close_window).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // Reuses the back handling, so the close button also counts as a cancellation.
                isBackEnabled();
            }
        }.withClickAction());

        // The switch button may not exist in every variant of this layout, so it is wired only
        // when found.
        if (switchAccountButton != null) {
            switchAccountButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    switchAccount();
                }
            }.withClickAction());
        }

        refreshUserInfo();
    }

    @Override
    protected AuthCallbackData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    protected AuthCallbackData createIntentData(Intent intent) {
        return new AuthCallbackData(intent);
    }
}
