/*
 * Shows the bind-with-mobile screen and hands every user action to the listener: a number entered
 * in the input, the login button, a cleared input and the other-channel link. The page wraps the
 * layout found under the bind-with-mobile id and feeds a mobile input controller with the zone
 * list from its data. bindViews creates that controller first, because the login button's click
 * reads the current number from it. show and hide notify the controller before calling the base
 * class, and the other-channel link is shown only when the data carries at least one channel.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.account.model.ZoneInfo;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.view.widget.MobileInputController;
import com.netease.mpay.widget.ThrottledClickListener;

import java.util.ArrayList;

public class BindMobilePage extends BaseLoginPage<BindMobilePage.BindMobileData, BindMobilePage.BindMobileListener> {

    /**
     * Page data: the zone list goes to the base data class, and the channel list decides whether
     * the other-channel link is shown.
     */
    public static class BindMobileData extends LoginPageData {

        ArrayList<EntranceConfig> channels;

        public BindMobileData(ArrayList<ZoneInfo> accountList, ArrayList<EntranceConfig> channels) {
            super(accountList);
            this.channels = channels;
        }
    }

    public interface BindMobileListener extends NoneUserMobileLoginPage.NoneUserMobileLoginActions {

        void onOtherChannelClick();
    }

    protected MobileInputController mobileInput;

    public BindMobilePage(Activity activity, BindMobileData initData, BindMobileListener viewCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__bind_with_mobile), initData, viewCallback);
    }

    @Override
    void bindViews() {
        // The controller takes its zones, hint and callbacks from this page; the last argument is
        // read from the listener's isMobileLoginEnabled when the views are bound.
        mobileInput = new MobileInputController(activity,
                rootView.findViewById(R.id.netease_mpay__editor_mobile),
                null,
                viewCallback.isMobileLoginEnabled()) {

            @Override
            public ArrayList<ZoneInfo> getZoneList() {
                return initData.accountList;
            }

            @Override
            public void onMobileEntered(String mobile) {
                viewCallback.onMobileLogin(mobile);
            }

            @Override
            public void setContentVisible(boolean visible) {
                // Only the bind content block is toggled, and a layout without that id is left
                // alone.
                View contentView = rootView.findViewById(R.id.netease_mpay__bind_content);
                if (contentView != null) {
                    contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public String getHint() {
                return PluginHelper.getText(activity, R.string.netease_mpay__bind_mobile_input_hint);
            }

            @Override
            public void onClearInput() {
                viewCallback.onInputCleared();
            }
        };
        // The button path reads the number from the controller itself, so both the button and the
        // controller's own entry path end in onMobileLogin.
        View.OnClickListener cachedClickListener = new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                viewCallback.onMobileLogin(mobileInput.getMobile());
            }
        }.withClickAction();

        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(cachedClickListener);

        // channel
        ArrayList<EntranceConfig> channels = initData.channels;
        View otherChannelView = rootView.findViewById(R.id.netease_mpay__other_bind_channel);
        // A null or empty channel list hides the link, so onOtherChannelClick can only fire when
        // channels exist.
        if (channels != null && channels.size() >= 1) {
            otherChannelView.setVisibility(View.VISIBLE);
            otherChannelView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.onOtherChannelClick();
                }
            }.withClickAction());
        } else {
            otherChannelView.setVisibility(View.GONE);
        }
    }


    @Override
    public void hide() {
        // The null check covers a hide or show call made before bindViews has created the
        // controller.
        if (mobileInput != null) {
            mobileInput.onHide();
        }
        super.hide();
    }

    @Override
    public void show() {
        if (mobileInput != null) {
            mobileInput.onShow();
        }
        super.show();
    }
}
