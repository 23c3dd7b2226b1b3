/*
 * Callback interface that the login layout and its pages use to reach the hosting screen. It
 * covers navigation, toasts, dialogs, loading state, channel item binding and login results.
 */
package com.netease.mpay.view.login2;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.login.activity.QrLoginHelper;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.view.login.PageCallback;
import com.netease.mpay.view.login3.UrsLoginPage;

public interface LoginView extends PageCallback {
    void setPageIndex(int index);

    void bindItem(View container, EntranceConfig config);

    void showError(int errCode, String errMessage);

    /**
     * LoginLayout calls this with an empty result when going back reaches the mock page.
     */
    void startActivity(ActivityResult result);

    void showWidget(QrLoginHelper.QrLoginHandler qrLoginHandler);

    void bindChannelView(View label, TextView title, EntranceConfig config);

    void onLoginResult(LoginAccount authInfo);

    void showToast(String message);

    void showToastMessage(String message);

    void bindTitle(View titleContainer, TextView titleView, EntranceConfig item);

    void setIcon(ImageView label, int resId);

    void showDialog(String title, String message, DialogInterface.OnClickListener onPositiveClickListener, String negativeMessage, DialogInterface.OnClickListener onNegativeClickListener,boolean show);

    void showMessage(String message);

    /**
     * LoginLayout passes the privacy checkbox state here through notifyPrivacyChanged.
     */
    void setLoading(boolean loading);

    boolean isLoading();

    void hideLoading();

    void showConfirm(String message, String errMessage, UrsLoginPage.LoginCallback callback);

    void showTip(String username);

    void onClickLogin();

    /**
     * Invoked when the rule link in the privacy text is tapped.
     */
    void onClickRegister();

    /**
     * Also invoked by the service-rule link when no service-rule listener was given.
     */
    void onClickClose();

    void setAccount(String account);

    boolean isPrivacyAgreed();

    void finishPage();

    void onLoginSuccess(LoginAccount authInfo);
}
