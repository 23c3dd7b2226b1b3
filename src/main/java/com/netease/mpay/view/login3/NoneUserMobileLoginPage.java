/*
 * Binds the mobile-number login screen for users without a stored account. It uses the same layout
 * root as NoneUserLoginPage but a different callback contract. A MobileInputController takes the
 * zone list and prefilled number from LoginPageData, and takes from the callback whether mobile
 * login is enabled. Entered numbers and the login button both go to onMobileLogin, and clearing
 * the input reports onInputCleared. show and hide notify the controller, when it is bound, before
 * the base page changes visibility.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.ZoneInfo;
import com.netease.mpay.view.widget.MobileInputController;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.ArrayList;

public class NoneUserMobileLoginPage<InitData extends LoginPageData, ViewInterface extends NoneUserMobileLoginPage.NoneUserMobileLoginActions> extends BaseLoginPage<InitData, ViewInterface> {

    protected MobileInputController mobileInput;

    public NoneUserMobileLoginPage(Activity activity, InitData initData, ViewInterface viewCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_none_user), initData, viewCallback);
    }

    @Override
    void bindViews() {
        mobileInput = new MobileInputController(
            activity,
            rootView.findViewById(R.id.netease_mpay__editor_mobile),
            initData.prefilledMobile,
            viewCallback.isMobileLoginEnabled()
        ) {
            @Override
            public ArrayList<ZoneInfo> getZoneList() {
                return initData.accountList;
            }

            @Override
            public String getHint() {
                return PluginHelper.getText(activity, R.string.netease_mpay__login_input_mobile);
            }

            @Override
            public void setContentVisible(boolean isVisible) {
                // Only the main_content child is toggled, unlike NoneUserLoginPage, so views
                // outside it stay visible when the controller hides content.
                rootView.findViewById(R.id.netease_mpay__main_content).setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onMobileEntered(String mobileCountryCode) {
                viewCallback.onMobileLogin(mobileCountryCode);
            }

            @Override
            public void onClearInput() {
                // Every clear the controller reports is passed on to the callback.
                viewCallback.onInputCleared();
            }
        };

        View.OnClickListener mobileLoginClick = new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // The button sends the controller's current number through the same callback used
                // when the controller itself reports an entered number.
                viewCallback.onMobileLogin(mobileInput.getMobile());
            }
        }.withClickAction();

        View loginMobileView = rootView.findViewById(R.id.netease_mpay__login_login);
        loginMobileView.setOnClickListener(mobileLoginClick);

        // The channel row starts hidden; the spacers keep their room.
        setOtherChannelVisible(false);

        if (!TextUtils.isEmpty(initData.prefilledText)) {
            viewCallback.showMessage(initData.prefilledText);
        }
    }

    /**
     * With true, the spacers are GONE (no room) and the channel row is VISIBLE. With false, the
     * spacers are INVISIBLE (room kept) and the row is GONE.
     */
    protected void setOtherChannelVisible(boolean withChannel) {
        if (withChannel) {
            rootView.findViewById(R.id.netease_mpay__space_01).setVisibility(View.GONE);
            rootView.findViewById(R.id.netease_mpay__space_02).setVisibility(View.GONE);
            rootView.findViewById(R.id.netease_mpay__other_login_channel).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.netease_mpay__space_01).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.netease_mpay__space_02).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.netease_mpay__other_login_channel).setVisibility(View.GONE);
        }
    }

    public interface NoneUserMobileLoginActions extends ScreenListener {
        void onMobileLogin(String mobileCountryCode);
        /**
         * Read only during bindViews.
         */
        boolean isMobileLoginEnabled();
        void onInputCleared();
    }

    @Override
    public void hide() {
        // The controller is assigned only in bindViews, hence the null check.
        if (mobileInput != null) {
            mobileInput.onHide();
        }
        super.hide();
    }

    @Override
    public void show() {
        // When bound, the controller is told first, then the base page is shown.
        if (mobileInput != null) {
            mobileInput.onShow();
        }
        super.show();
    }

}
