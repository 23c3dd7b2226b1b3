/*
 * Binds the no-account mobile entry screen. A MobileInputController is built over the mobile
 * editor; it is fed the zone list and prefilled number from LoginPageData and routes entered
 * numbers to onMobileLogin2. The separate login button calls that same callback with the
 * controller's current number. mobileInput exists only after bindViews, so show and hide forward
 * to it only when it is set, before delegating to the base page.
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

public class NoneUserLoginPage<InitData extends LoginPageData, ViewInterface extends NoneUserLoginPage.NoneUserLoginActions> extends BaseLoginPage<InitData, ViewInterface> {

    protected MobileInputController mobileInput;

    public NoneUserLoginPage(Activity activity, InitData initData, ViewInterface viewCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_none_user), initData, viewCallback);
    }

    @Override
    void bindViews() {
        // The fourth argument is fixed to false here, where the mobile variant asks the callback
        // through isMobileLoginEnabled().
        mobileInput = new MobileInputController(
            activity,
            rootView.findViewById(R.id.netease_mpay__editor_mobile),
            initData.prefilledMobile,
            false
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
                // Toggles the whole page root rather than a child container, so hiding content
                // hides everything this page owns.
                rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onMobileEntered(String mobileCountryCode) {
                viewCallback.onMobileLogin2(mobileCountryCode);
            }

            @Override
            public void onClearInput() {
                // do nothing.
            }
        };

        View.OnClickListener mobileLoginClick = new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // The number is read at tap time, so edits made after binding are included.
                viewCallback.onMobileLogin2(mobileInput.getMobile());
            }
        }.withClickAction();

        View loginMobileView = rootView.findViewById(R.id.netease_mpay__login_login);
        loginMobileView.setOnClickListener(mobileLoginClick);

        // The alternate channel row always starts hidden at bind time.
        setOtherChannelVisible(false);

        // The prefilled text is shown once as a message through the callback; it is not put into
        // any field.
        if (!TextUtils.isEmpty(initData.prefilledText)) {
            viewCallback.showMessage(initData.prefilledText);
        }
    }

    /**
     * With true, both spacers collapse with GONE and the channel row is shown. With false, the
     * spacers keep their room with INVISIBLE and the row is removed with GONE, so the spacers
     * occupy the space instead of the row.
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

    public interface NoneUserLoginActions extends ScreenListener {
        void onMobileLogin2(String mobileCountryCode);
    }

    @Override
    public void hide() {
        // The controller is null until bindViews runs, so a hide before binding only hides the
        // base page.
        if (mobileInput != null) {
            mobileInput.onHide();
        }
        super.hide();
    }

    @Override
    public void show() {
        // When bound, the controller is notified before the base page becomes visible.
        if (mobileInput != null) {
            mobileInput.onShow();
        }
        super.show();
    }

}
