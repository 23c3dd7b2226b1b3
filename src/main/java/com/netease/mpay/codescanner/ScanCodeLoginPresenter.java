/*
 * Runs the account-login page that opens after a scanned code resolves to a login request. The
 * QrScannerResultIntentData read from the intent carries the server's QrScannerResponse. The base
 * class picks an account, then a GameLoginTask logs that account in for the scanned request. On
 * success, the page either closes with a LoginResult2 and opens the returned redirect URL, or
 * shows a welcome-back dialog that closes the page when the user taps OK. Errors go to MpayManager
 * first and then fall back to a message dialog or, for a logout error, to choosing an account
 * again. When the response channels allow it, a remember-login checkbox is shown, its state is
 * sent with the login, and a toast explains it while it is checked.
 */
package com.netease.mpay.codescanner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.GlobalConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.User;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.intent.QrScannerResultIntentData;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.login.activity.AccountLoginActivityBase;
import com.netease.mpay.login2.GameLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.route.H5LoginState;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.response.GameLoginResp;
import com.netease.mpay.server.response.QrScannerResponse;
import com.netease.mpay.view.widget.GuestBindDialog;
import com.netease.mpay.view.widget.PrivacyCheckbox;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

import java.util.List;

public class ScanCodeLoginPresenter extends AccountLoginActivityBase {

    /**
     * Cleared the first time the checkbox is built, so a pre-checked box shows its tip
     * automatically only once even if initRememberCheckbox runs again.
     */
    private boolean firstShow = true;
    /**
     * Loaded from CommonConfigStore the first time a tip is shown while checked, and reused for
     * every later tip.
     */
    private DepositInfo rememberTipConfig;
    /**
     * Stays null when the channels do not allow remembering; startLogin then sends "not
     * remembered".
     */
    private PrivacyCheckbox rememberCheckbox;
    private LinearLayout checkboxContent;

    public ScanCodeLoginPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    protected void onViewClicked(View mpayThemeResources) {
        // The checkbox row is built only when LoginTypeHelper allows remembering for the scanned
        // response's channels.
        if (LoginTypeHelper.instance.shouldShowRemember(((QrScannerResultIntentData) data).response.channels)) {
            initRememberCheckbox(mpayThemeResources);
        }
    }

    @Override
    protected void onUserLoggedIn(final User user) {
        // With no selected account there is nothing to log in, so the page closes with a no-user
        // failure.
        if (currentAccount == null) {
            (new FailureResult(resources.getString(R.string.netease_mpay__scancode_err_login_no_user))).finishActivity(activity);
            return;
        }
        // The account is marked as selected before the login task starts with its user id and the
        // scanned response.
        selectAccount(currentAccount);
        startLogin(currentAccount.userId, ((QrScannerResultIntentData) data).response);
    }

    /**
     * MpayManager gets the first chance to handle the error with the scan data and current
     * account, and onFail runs only if that handling fails. A logout error clears the stored
     * account name and goes to findAccountByName with the reason. Any other error just shows the
     * reason in the page's dialog.
     */
    private void handleError(ResultCallback2.ErrorCode errorCode, final String reason) {
        MpayManager.getInstance().handleLoginError(activity, (QrScannerResultIntentData) data, errorCode, currentAccount, null, Integer.valueOf(6), new MpayManager.FailCallback() {
            @Override
            public void onFail() {
                if (ResultCallback2.ErrorCode.ERR_LOGOUT == errorCode) {
                    currentAccount.account = null;
                    findAccountByName(reason);
                } else {
                    alertDialog.showMessage(reason);
                }
            }
        });
    }

    /**
     * The template is filled with the app name, then GuestBindDialog inserts the cached nickname.
     * The page closes with a LoginResult2 only when the user taps OK.
     */
    private void showWelcomeBack(final String mpayUid, final LoginAccount cachedAccount) {
        String template = PluginHelper.getFormattedText(activity, R.string.netease_mpay__login_scancode_login_success_welcome_back_template, ((QrScannerResultIntentData) data).response.appName);
        GuestBindDialog guestBindDialog = new GuestBindDialog(activity, ((QrScannerResultIntentData) data).getGameId(), cachedAccount.userId, cachedAccount.mobile, cachedAccount.loginType, cachedAccount.maskedMobile, ((QrScannerResultIntentData) data).getUserType());
        String message = guestBindDialog.formatMessage(cachedAccount.nickname, template);


        alertDialog.showMessageDialogWithListener(message, PluginHelper.getText(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                (new LoginResult2(mpayUid, cachedAccount)).finishActivity(activity);
            }
        });
    }

    /**
     * Used when the login response carries a redirect URL. The page delivers its LoginResult2 and
     * finishes first, and the URL opens later in a new task.
     */
    private void onAuthSuccess(final String mpayUid, final LoginAccount cachedAccount, final GameLoginResp responseBody) {
        // This is read before the blocking flag is cleared and only chooses the delay: 1000 ms
        // when H5LoginState has a pending call, otherwise 500 ms.
        boolean isH5NeedRedirectUrl = H5LoginState.getInstance().hasPendingCall();
        H5LoginState.getInstance().setBlockingLogin(false);
        (new LoginResult2(mpayUid, cachedAccount)).finishActivity(activity);
        Logger2.log("H5auth retGameAuthSuccess " + isH5NeedRedirectUrl);
        // The delayed runnable runs on the main thread after the page has finished, and it still
        // uses the activity for tracking and for opening the URL.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.log("H5auth redirectUrl " + responseBody.redirectUrl);
                MCountTracker.trackH5AuthFinish(activity, "success");
                ViewUtils.openUrlInNewTask(activity, responseBody.redirectUrl);
            }
        }, isH5NeedRedirectUrl ? 1000 : 500);
    }


    private void startLogin(final String mpayUid, final QrScannerResponse response) {
        // The remember flag is read once, here; it is false when the checkbox was never built.
        GameLoginTask loginTask = new GameLoginTask(activity, ((QrScannerResultIntentData) this.data).getGameId(), ((QrScannerResultIntentData) data).getUserType(), mpayUid, response, ((QrScannerResultIntentData) data).qrCodeScannerExtraData, rememberCheckbox != null && rememberCheckbox.isChecked(), new GameLoginTask.LoginCallback() {
            @Override
            public void onError(ResultCallback2.ErrorCode error, String info) {
                handleError(error, info);
            }

            @Override
            public void onSuccess(String mpayUid, LoginAccount cacheInfo, GameLoginResp responseBody) {
                // A non-empty redirectUrl means the H5 auth route. Without one, the user sees the
                // welcome-back dialog instead.
                if (!TextUtils.isEmpty(responseBody.redirectUrl)) {
                    onAuthSuccess(mpayUid, cacheInfo, responseBody);
                } else {
                    showWelcomeBack(mpayUid, cacheInfo);
                }
            }
        });
        // The task's scene is the game id from the scanned response.
        loginTask.withScene(response.gameId);
        loginTask.execute();
    }

    /**
     * Shows the checkbox row and makes both the row (with an enlarged touch area) and its label
     * toggle the box. The starting state comes from LoginTypeHelper.isRemembered for the response
     * channels.
     */
    private void initRememberCheckbox(View root) {
        checkboxContent = (LinearLayout) root.findViewById(R.id.netease_mpay__qrcode_login_checkbox_content);
        checkboxContent.setVisibility(View.VISIBLE);
        TextView tvRemember = (TextView) checkboxContent.findViewById(R.id.netease_mpay__remember_login_info);
        ThrottledClickListener loginWithArgsListener = new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                // Flips the state, then shows the tip if the box is now checked or cancels it if
                // unchecked.
                rememberCheckbox.setChecked(!rememberCheckbox.isChecked());
                showRememberTip(rememberCheckbox.isChecked());
            }
        };
        ViewUtils.expandTouchAreaDefault(checkboxContent).setOnClickListener(loginWithArgsListener);
        tvRemember.setOnClickListener(loginWithArgsListener);
        boolean isRemembered = LoginTypeHelper.instance.isRemembered(((QrScannerResultIntentData) data).response.channels);
        rememberCheckbox = new PrivacyCheckbox(checkboxContent.findViewById(R.id.netease_mpay__remember_selected), checkboxContent.findViewById(R.id.netease_mpay__remember_unselected), isRemembered).setListener(new PrivacyCheckbox.CheckListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                showRememberTip(isChecked);
            }
        });
        // Only on the first build does a box that starts checked show its tip without a click.
        if (firstShow) {
            firstShow = false;
            if (isRemembered) {
                showRememberTip(true);
            }
        }
    }

    /**
     * When checked, shows a toast with the configured tip text, or the bundled string when that
     * text is empty. When unchecked, cancels the toast.
     */
    private void showRememberTip(boolean isChecked) {
        if (isChecked) {
            if (rememberTipConfig == null) {
                CommonConfigStore store = new CommonConfigStore(activity);
                rememberTipConfig = store.getCommonConfig();
            }
            String tips = rememberTipConfig.rememberTip;
            if (TextUtils.isEmpty(tips)) {
                tips = resources.getString(R.string.netease_mpay__login_qrcode_remember_tip);
            }
            int contentHeight;
            // In landscape the toast offset is the larger of the status bar height and spacing_20;
            // for example, a 72 px status bar against 40 px spacing gives 72. Portrait always uses
            // spacing_50.
            if (SdkAvailability.isLandscapeResource((Context) activity)) {
                contentHeight = Math.max(ViewUtils.getStatusBarHeight(activity, 0), resources.getDimensionPixelOffset(R.dimen.netease_mpay__spacing_20));
            } else {
                contentHeight = resources.getDimensionPixelOffset(R.dimen.netease_mpay__spacing_50);
            }

            ScanCodeToast.showToast(activity, tips, 0, contentHeight);
        } else {
            ScanCodeToast.cancelToast();
        }
    }

    /**
     * parseIntent delegates here. Any override must still return a QrScannerResultIntentData,
     * because the rest of the class casts data to that type.
     */
    protected QrScannerResultIntentData createIntentData(Intent intent) {
        return new QrScannerResultIntentData(intent);
    }

    /**
     * Reached after a logout error. If the scanned game's scene requires login, the page closes
     * with a no-user failure. Otherwise a dialog shows the reason: OK retries loginWithAccount
     * with currentAccount, and Cancel closes with a LoginCancelResult.
     */
    protected void findAccountByName(String reason) {
        if (SdkAvailability.isEnabledForScene(loginConfig.loginRequiredScenes, ((QrScannerResultIntentData) data).response.gameId)) {
            (new FailureResult(resources.getString(R.string.netease_mpay__scancode_err_login_no_user))).finishActivity(activity);
        } else {
            alertDialog.showAlertDialog(reason, resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loginWithAccount(currentAccount);
                }
            }, resources.getString(R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    (new LoginCancelResult()).finishActivity(activity);
                }
            }, false);
        }
    }

    @Override
    public void onCreate(Bundle mpayThemeResources) {
        super.onCreate(mpayThemeResources);
        // The "game_auth" game id reports the page to the tracker as the H5 auth login and also
        // turns off back login.
        if ("game_auth".equals(((QrScannerResultIntentData) data).response.gameId)) {
            setPageName("h5_auth_login");
        }
    }

    @Override
    protected String getPageTitle() {
        // The title template gets the game name first and the app name second.
        return String.format(
                resources.getString(R.string.netease_mpay__scancode_title_game_template), ((QrScannerResultIntentData) data).response.gameName, ((QrScannerResultIntentData) data).response.appName);
    }

    @Override
    protected OnePassActionData.ActionType2 getLoginParams() {
        return OnePassActionData.ActionType2.SCAN_CODE_OTHER_LOGIN;
    }

    @Override
    protected List<Integer> getExcludedTypes() {
        // Channels in GlobalConfig.singleChannel are left out of the login choices.
        return GlobalConfig.singleChannel;
    }

    /**
     * An EmptyResult from this page reaches ScanCodePayPresenter, which ends the scan with code 3.
     */
    @Override
    public void finishLogin() {
        (new EmptyResult()).finishActivity(activity);
    }

    @Override
    protected boolean allowsBackLogin() {
        // Back login is allowed for every scanned game id except "game_auth".
        return !"game_auth".equals(((QrScannerResultIntentData) data).response.gameId);
    }
}
