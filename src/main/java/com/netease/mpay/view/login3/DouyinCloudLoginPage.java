/*
 * Builds a one-button cloud login screen. It fills a tip with the game name, shows the game icon
 * when one loads, and forwards taps to the DouyinCloudLoginActions callback. The showOtherLogin
 * flag in DouyinCloudLoginData decides whether the alternate login link appears, and also whether
 * the tip gets extra top spacing. When gameInfo is null, binding stops before any view is touched.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.account.model.AccountList2;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.ThrottledClickListener;

/**
 * The type parameters let a subclass supply richer data and callback types while reusing bindViews
 * unchanged.
 */
public class DouyinCloudLoginPage<InitData extends DouyinCloudLoginPage.DouyinCloudLoginData, ViewInterface extends DouyinCloudLoginPage.DouyinCloudLoginActions> extends BaseLoginPage<InitData, ViewInterface> {
    public DouyinCloudLoginPage(Activity activity, InitData initData, ViewInterface viewCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_cloud_login), initData, viewCallback);
    }

    @Override
    void bindViews() {

         // With no gameInfo the method returns at once, so the tip, the icon and both click
         // handlers stay unbound and the login button does nothing.
         if(initData.gameInfo==null){
             return ;
         }
        TextView tipView = (TextView) rootView.findViewById(R.id.netease_mpay__login_tip);
        String gameName = Base64Util.getGameName(activity);
        tipView.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__douyin_cloud_login_tip, gameName));

        // When the other-login link is not shown, the tip is pushed down by the space_10
        // dimension. The margin is added to the current value rather than replacing it.
        if (!initData.showOtherLogin) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tipView.getLayoutParams();
            params.topMargin += activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_10);
            tipView.setLayoutParams(params);
        }

        ImageView iconView = (ImageView) rootView.findViewById(R.id.netease_mpay__game_icon);
        Drawable icon = GameIconLoader.getGameIcon(activity);
        // A null icon leaves whatever image the layout already declares.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }

        Button button = (Button)rootView.findViewById(R.id.netease_mpay__login);
        button.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // The tap only reports to the callback; the login itself is carried out by whoever
                // implements onCloudLogin.
                viewCallback.onCloudLogin();
            }
        }.withClickAction());

        View loginWithOtherTextView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        // The link is hidden with GONE rather than INVISIBLE, so it takes no layout space when
        // other logins are not offered.
        if (initData.showOtherLogin) {
            loginWithOtherTextView.setVisibility(View.VISIBLE);
            loginWithOtherTextView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    viewCallback.onOtherLogin();
                }
            });
        } else {
            loginWithOtherTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The fields are package-private and read directly by bindViews, so they must hold their final
     * values before the page binds.
     */
    public static class DouyinCloudLoginData {

        EntranceConfig gameInfo;
        AccountList2 account;
        boolean showOtherLogin;

        public DouyinCloudLoginData(AccountList2 account, EntranceConfig gameInfo, boolean showOtherLogin) {
            this.account = account;
            this.gameInfo = gameInfo;
            this.showOtherLogin = showOtherLogin;
        }
    }

    public interface DouyinCloudLoginActions extends ScreenListener {
        void onOtherLogin();
        void onCloudLogin();
    }
}
