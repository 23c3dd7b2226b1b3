/*
 * Drives the payment page opened from a scanned QR code. onCreate shows a spinner, rejects intent
 * data whose pay info is missing or not payable, and builds a ScanCodeOrderPayer. The pay flow
 * itself waits for the first window focus. showPayDialog finds the paying account among the stored
 * accounts and sends the user through a login prompt when none is found. It then either pays an
 * OrderPay order through the presenter or finishes with an OrderIndexResult. Each outcome finishes
 * the host activity with a result object, and the cancel paths also cancel the pending pay
 * confirmation when the order carries a confirm id.
 */
package com.netease.mpay.codescanner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.IntentPage;
import com.netease.mpay.MpayApi;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.intent.OrderIndexResult;
import com.netease.mpay.intent.PaySuccessResult;
import com.netease.mpay.intent.QrCodePayData;
import com.netease.mpay.server.response.QrScannerResponse;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.ViewUtils;
import com.netease.payconfirm.ConfirmApi;

public class ScanCodePayActivity extends IntentPage {

    /**
     * Created in onCreate only after the pay info passes the payable check; showPayDialog and its
     * pay step rely on it being set by the time focus arrives.
     */
    private ScanCodeOrderPayer scanCodePresenter;
    /**
     * Cached in onCreate, and both dialog texts and error messages read from it, so it must be set
     * before any finish path that builds a message.
     */
    private Resources resources;
    /**
     * Makes onWindowFocusChanged start the pay flow once per page rather than on every regain of
     * focus, such as after a dialog closes.
     */
    private boolean loginStarted;

    public ScanCodePayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Ends the page with a FailureResult carrying the given message; no confirmation is cancelled
     * here.
     */
    private void finishWithError(String msg) {
        new FailureResult(msg).finishActivity(activity);
    }

    /**
     * Always finishes with LoginCancelResult, but the confirmation is cancelled only when
     * cancelled is true, so PayCallback2's default branch (false) leaves it pending.
     */
    private void finishLogin(boolean cancelled) {
        new LoginCancelResult().finishActivity(activity);
        if (cancelled) {
            cancelQrCodePay2();
        }
    }

    private void showLoadingView() {
        activity.setContentView(R.layout.netease_mpay__loading);
        View loadingView = activity.findViewById(R.id.netease_mpay__loading_background);
        loadingView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.netease_mpay__loading_rotate));
    }

    /**
     * The account is re-resolved from the store on each call, which is why a successful login can
     * simply call this method again.
     */
    private void showPayDialog() {
        PayConfigLoader loader = new PayConfigLoader(activity, ((QrCodePayData) data).getGameId());
        DeviceInfo deviceInfo = loader.getDeviceStore().getDeviceInfo();

        // The order's user pays it (a pay confirmation names none: the signed-in account); a web-pay
        // code's "order id" is its user's id.
        QrCodePayData.PayInfo payInfo = ((QrCodePayData) data).payInfo;
        String userId = payInfo instanceof QrCodePayData.OrderPay ? ((QrCodePayData.OrderPay) payInfo).orderResp.userInfo.uid : payInfo.getOrderId();
        // An empty user id falls back to the current account of MpayApi.USER_TYPE; otherwise the
        // stored account with that exact id is used, which may be null.
        LoginAccount account = TextUtils.isEmpty(userId) ? loader.getAccountStore().getCurrentAccount(MpayApi.USER_TYPE) : loader.getAccountStore().findAccount(userId);

        // An account counts as missing when it is null or its account name is empty.
        if (account == null || TextUtils.isEmpty(account.account)) {
            // The guest dialog appears only when the order's user has login type 2 and at least
            // one stored type-2 account exists; its single button cancels both the page and the
            // confirmation.
            if ((((QrCodePayData) data).payInfo instanceof QrCodePayData.OrderPay)
                    && ((QrCodePayData.OrderPay) ((QrCodePayData) data).payInfo).orderResp.userInfo.loginType == 2
                    && loader.getAccountStore().findAccountsByType(2).size() > 0) {
                // 游客账号不能扫码支付
                Alerter2 alerter2 = new Alerter2(activity);
                alerter2.showOptionalDialog(resources.getString(R.string.netease_mpay__scancode_err_no_pay_guest)
                        , resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishLogin(true);
                            }
                        });
                return;
            }
            // Every other missing-account case asks the user to log in: confirm starts a
            // SCAN_CODE_OTHER_LOGIN login with request code 2, and cancel finishes as cancelled.
            Alerter2 alerter2 = new Alerter2(activity);
            alerter2.showAlertDialog(resources.getString(R.string.netease_mpay__scancode_pay_no_account)
                    , resources.getString(R.string.netease_mpay__ok)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MpayManager.getInstance().startLogin(activity, ((QrCodePayData) data).getCommonData(), OnePassActionData.ActionType2.SCAN_CODE_OTHER_LOGIN, null
                                    , null, new AuthenticationCallback() {

                                        @Override
                                        public void onLoginSuccess(User user) {
                                            // Reruns the whole pay flow with the freshly stored
                                            // account; the remaining callbacks are left empty.
                                            showPayDialog();
                                        }

                                        @Override
                                        public void onLoginFailed(int code, String msg, LoginData loginData) {

                                        }

                                        @Override
                                        public void onLogout(String msg, boolean isProcessLogout) {

                                        }

                                        @Override
                                        public void onCheckResult(boolean check, boolean realName) {

                                        }

                                        @Override
                                        public void onGuestBindSuccess(User user) {

                                        }

                                        @Override
                                        public void onRealNameVerified() {

                                        }

                                        @Override
                                        public void onAASLeftTime(boolean isAas, long leftTime) {

                                        }

                                        @Override
                                        public void onReachAASTimeout() {

                                        }

                                        @Override
                                        public void onDialogFinish() {

                                        }
                                    }, 2);
                        }
                    }
                    , resources.getString(R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishLogin(true);
                        }
                    }
                    , false);
            return;
        }
        // Order id, device id and account go to the presenter, and its outcome is handled by
        // PayCallback2.
        if (((QrCodePayData) data).payInfo instanceof QrCodePayData.OrderPay) {
            QrScannerResponse orderInfo = ((QrCodePayData.OrderPay) ((QrCodePayData) data).payInfo).orderResp;
            scanCodePresenter.pay(orderInfo.orderId, deviceInfo.deviceId, account
                    , null, new PayCallback2(orderInfo));
            // The confirmation is sent right after the pay request is started, not after it
            // completes, and only when the order carries a confirm id.
            if (!TextUtils.isEmpty(orderInfo.confirmId))
                ConfirmApi.getInstance().confirmQrCodePay(orderInfo.confirmId, orderInfo.orderId);
        } else if (((QrCodePayData) data).payInfo instanceof QrCodePayData.OrderIndexPay) {
            // An OrderIndexPay performs no payment here and only finishes with OrderIndexResult;
            // any other pay info kind does nothing.
            new OrderIndexResult().finishActivity(activity);
        }
    }

    /**
     * Reached when the login activity returns without a LoginResult2: it finishes with EmptyResult
     * and cancels the confirmation.
     */
    private void onPayCancelled() {
        new EmptyResult().finishActivity(activity);
        cancelQrCodePay2();
    }

    /**
     * Only an OrderPay whose order has a non-empty confirmId is cancelled; other cases do nothing.
     */
    private void cancelQrCodePay2() {
        if (((QrCodePayData) data).payInfo instanceof QrCodePayData.OrderPay) {
            QrScannerResponse orderInfo = ((QrCodePayData.OrderPay) ((QrCodePayData) data).payInfo).orderResp;
            if (!TextUtils.isEmpty(orderInfo.confirmId)) {
                ConfirmApi.getInstance().cancelQrCodePay(orderInfo.confirmId, orderInfo.orderId);
            }
        }
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        super.onActivityResult(requestCode, resultCode, data, result);
        // Request code 2 is the one passed to startLogin above, and any result other than
        // LoginResult2 counts as cancellation.
        if (requestCode == 2) {
            if (!(result instanceof LoginResult2)) {
                onPayCancelled();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Replaces whatever layout is showing with the spinner again after a configuration change.
        showLoadingView();
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first time focus arrives, it flips the flag before calling showPayDialog, so
        // re-entrant focus events skip it.
        if (!loginStarted && hasFocus) {
            loginStarted = true;
            showPayDialog();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewUtils.hideActionBar((Context) activity);
        showLoadingView();
        resources = activity.getResources();
        // Bad pay info ends the page before the presenter is created.
        if (((QrCodePayData) data).payInfo == null || !((QrCodePayData) data).payInfo.isPayable()) {
            finishWithError(resources.getString(R.string.netease_mpay__scancode_err_pay_no_user));
            return;
        }

        loginStarted = false;

        // The presenter gets the intent's common data, game id and config.
        scanCodePresenter = new ScanCodeOrderPayer(activity, ((QrCodePayData) data).getCommonData(), ((QrCodePayData) data).getGameId(), ((QrCodePayData) data).getMpayConfig());

        View v = getActionBarView();
        if (v != null)
            v.setVisibility(View.GONE);
    }

    /**
     * parseIntent routes through this factory, so data is always a QrCodePayData, which every cast
     * in this class assumes.
     */
    protected QrCodePayData createIntentData(Intent intent) {
        return new QrCodePayData(intent);
    }

    private class PayCallback2 implements PaymentCallback {

        private final QrScannerResponse orderInfo;

        public PayCallback2(QrScannerResponse orderResp) {
            this.orderInfo = orderResp;
        }

        @Override
        public void onFinish(int resultCode, PaymentResult paymentResult, PayData payData) {
            // Code 0 finishes with success and 1 with the failure message. Code 4 finishes as a
            // login cancel and also cancels the confirmation, while any other code finishes as a
            // login cancel but keeps the confirmation.
            switch (resultCode) {
                case 0:
                    new PaySuccessResult().finishActivity(activity);
                    break;
                case 1:
                    finishWithError(resources.getString(R.string.netease_mpay__scancode_pay_failure));
                    break;
                case 4:
                    finishLogin(true);
                    break;
                default:
                    finishLogin(false);
                    break;
            }
        }
    }
}
