/*
 * Dispatches a scanned code to the right flow and reports how it ended. onCreate parses the
 * scanned payload and shows a progress layout while a request runs. Depending on the payload type,
 * that request is a web-login check, a QR code info request or a ConfirmApi lookup. Each branch
 * then does one of three things: launches ScanCodeLoginActivity (request 1) or ScanCodePayActivity
 * (requests 2 and 3), hands the work to scannerOptions callbacks, or finishes with a numeric code
 * sent to scannerCallback. onActivityResult turns the launched page's result into the next step or
 * a final code. finishAndLogoutIfChanged compares the stored login account with the one saved in
 * onCreate and reports a logout when it has changed.
 */
package com.netease.mpay.codescanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.IntentPage;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.User;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.intent.BindResult;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PaySuccessResult;
import com.netease.mpay.intent.QrCodePayData;
import com.netease.mpay.intent.QrScannerIntentData;
import com.netease.mpay.intent.QrScannerResultIntentData;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.login2.QrCodeInfoTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.order.WebLoginTask;
import com.netease.mpay.server.response.WebLoginResp;
import com.netease.mpay.server.response.QrScannerResponse;
import com.netease.mpay.widget.Alerter2;
import com.netease.payconfirm.ConfirmApi;
import com.netease.payconfirm.ConfirmApiCallback;
import com.netease.payconfirm.PayQrCodeInfo;

public class ScanCodePayPresenter extends IntentPage {

    /**
     * Snapshot of the "login" account taken in onCreate; it is the baseline for logout detection.
     */
    private LoginAccount loginRecord;
    private AccountConfig userInfo;
    private Resources resources;
    private String gameId;
    /**
     * Parsed scan payload. Its subtype picks the branch in dispatchScanAction, and it supplies uid
     * and dataId when request 3 returns.
     */
    private QrScannerIntentData.QrResultType pendingScanType;

    public ScanCodePayPresenter(FragmentActivity activity) {
        super(activity);
        // The login theme is applied in the constructor, before onCreate sets any content view.
        SdkAvailability.applyLoginTheme(activity);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult activityResult) {
        super.onActivityResult(requestCode, resultCode, data, activityResult);
        // A failure with a reason shows that reason, and OK ends with 999. A failure without a
        // reason falls through to the checks below and ends as 998.
        if (activityResult instanceof FailureResult) {
            final FailureResult failureResult = (FailureResult) activityResult;
            if (!TextUtils.isEmpty(failureResult.reason)) {
                showErrorDialog(failureResult.reason);
                return;
            }
        } else if (activityResult instanceof EmptyResult) {
            // An empty result from any launched page ends with code 3.
            finishWithCode(3);
            return;
        }
        // Request 3 is the pay page opened for a uid that has no named account. When it returns a
        // BindResult and a scannerCallback is set, the order fetch resumes, using the stored
        // device id as the mpay uid.
        if (3 == requestCode && activityResult instanceof BindResult && ((QrScannerIntentData) this.data).scannerCallback != null && pendingScanType instanceof QrScannerIntentData.QrUidResult) {
            PayConfigLoader config = new PayConfigLoader(activity, ((QrScannerIntentData) this.data).getGameId());
            String uid = config.deviceStore().load().deviceId;
            fetchOrder(((QrScannerIntentData.QrUidResult) pendingScanType).uid, ((QrScannerIntentData.QrUidResult) pendingScanType).dataId, uid);
        } else if (1 == requestCode && activityResult instanceof LoginResult2) {
            // Request 1 is ScanCodeLoginActivity.
            handleLoginSuccess((LoginResult2) activityResult);
        } else if (2 == requestCode && activityResult instanceof PaySuccessResult) {
            // the scanned order was paid
            finishWithCode(8);
        } else {
            // Every other result and request-code combination ends with 998.
            finishWithCode(998);
        }
    }

    @Override
    public void onCreate(Bundle mpayThemeResources) {
        super.onCreate(mpayThemeResources);
        // This scene value later replaces the gameId on QRCODE_LOGIN responses and tags the QR
        // info task.
        gameId = ((QrScannerIntentData) data).getQrCodeScene();
        pendingScanType = ((QrScannerIntentData) data).parseScanData();
        // An unparsable payload or a missing game id ends at once with 999. dataHelper is still
        // null at that point, which finishAndLogoutIfChanged checks for.
        if (pendingScanType == null || ((QrScannerIntentData) data).getGameId() == null) {
            finishWithCode(999);
            return;
        }
        resources = activity.getResources();
        dataHelper = new PayConfigLoader(activity, ((QrScannerIntentData) data).getGameId());

        // Config and login account are saved before any request runs, so a later account change
        // can be detected.
        userInfo = dataHelper.configStore().load();
        loginRecord = dataHelper.accountStore().getByKey("login");
        // The progress layout stays up until a dialog appears, another page launches or the page
        // finishes.
        showProgressLayout();
        dispatchScanAction();
    }

    /**
     * Every exit path comes through here or finishAndLogoutIfChanged, so the activity is always
     * closed before scannerCallback hears the code.
     */
    private void finishWithCode(int code) {
        // The finish and logout check run before the code is sent.
        finishAndLogoutIfChanged();
        if (((QrScannerIntentData) this.data).scannerCallback != null) {
            ((QrScannerIntentData) this.data).scannerCallback.onFinish(code);
        }
    }

    private void handleLoginSuccess(LoginResult2 loginResult) {
        // When scannerOptions can handle login, the page closes and the host gets a User built
        // from the result. Otherwise the login is reported as code 1.
        if (((QrScannerIntentData) this.data).scannerOptions != null && ((QrScannerIntentData) this.data).scannerOptions.canHandleLogin()) {
            finishAndLogoutIfChanged();
            ((QrScannerIntentData) this.data).scannerOptions.getInnerOptionsCallback().onLoginSuccess(new User(loginResult));
        } else {
            finishWithCode(1);
        }
    }

    private void handleQrCodeLogin(QrScannerResponse scannerResult) {
        // In a login-required scene, the scan stops when shouldRequireLogin says so, and the
        // dialog's OK ends with code 4. Otherwise ScanCodeLoginActivity opens as request 1 under
        // the "webLogin" tag.
        if (SdkAvailability.isEnabledForScene(userInfo.loginRequiredScenes, scannerResult.gameId) && shouldRequireLogin()) {
            final Alerter2 alerter = new Alerter2(activity);
            alerter.showOptionalDialog(resources.getString(R.string.netease_mpay__login_please_login_before_qrcode_scan), resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithCode(4);
                }
            });
            return;
        }
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.ScanCodeLoginActivity, new QrScannerResultIntentData(new IntentData.CommonData(((QrScannerIntentData) this.data).getGameId(), "webLogin", ((QrScannerIntentData) this.data).getMpayConfig()), ((QrScannerIntentData) this.data).qrCodeScannerExtraData, scannerResult), new ActivityLauncher.RouteCallback(false), Integer.valueOf(1));
    }

    private void fetchOrder(String uid, String dataId, String mpayUid) {
        // Same hand-off as handleLoginSuccess: when allowed, scannerOptions fetches the order
        // itself; otherwise the scan ends with code 2.
        if (((QrScannerIntentData) this.data).scannerOptions != null && ((QrScannerIntentData) this.data).scannerOptions.canFetchOrder()) {
            finishAndLogoutIfChanged();
            ((QrScannerIntentData) this.data).scannerOptions.getInnerOptionsCallback().onFetchOrder(uid, dataId, mpayUid);
        } else {
            finishWithCode(2);
        }
    }

    private void showErrorDialog(String message) {
        final Alerter2 alerter = new Alerter2(activity);
        // OK ends with 999 whatever the message was.
        alerter.showOptionalDialog(message, resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithCode(999);
            }
        });
    }

    private void showProgressLayout() {
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
    }

    private void dispatchScanAction() {
        // QrUidResult runs a web-login check for its uid and dataId. If no stored account with a
        // non-empty name matches that uid, the pay page opens as request 3. Otherwise the order is
        // fetched at once, using the device id as the mpay uid.
        if (pendingScanType instanceof QrScannerIntentData.QrUidResult) {
            WebLoginTask loginTask = new WebLoginTask(activity, ((QrScannerIntentData) this.data).getGameId(), ((QrScannerIntentData.QrUidResult) pendingScanType).uid, ((QrScannerIntentData.QrUidResult) pendingScanType).dataId, new ResultCallback2<WebLoginResp>() {

                @Override
                public void onFailure(ErrorCode error, String info) {
                    showErrorDialog(info);
                }

                @Override
                public void onSuccess(WebLoginResp payQrCodeInfo) {
                    PayConfigLoader payConfigLoader = new PayConfigLoader(activity, ((QrScannerIntentData) data).getGameId());
                    LoginAccount account = payConfigLoader.accountStore().getByUid(((QrScannerIntentData.QrUidResult) pendingScanType).uid);
                    if (account == null || TextUtils.isEmpty(account.account)) {
                        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.ScanCodePayActivity, new QrCodePayData(new IntentData.CommonData(((QrScannerIntentData) data).getGameId(), "webPay", ((QrScannerIntentData) data).getMpayConfig()), new QrCodePayData.OrderIndexPay(((QrScannerIntentData.QrUidResult) pendingScanType).uid, payQrCodeInfo)), null, Integer.valueOf(3));
                    } else {
                        String mpayUid = payConfigLoader.deviceStore().load().deviceId;
                        fetchOrder(((QrScannerIntentData.QrUidResult) pendingScanType).uid, ((QrScannerIntentData.QrUidResult) pendingScanType).dataId, mpayUid);
                    }

                }
            });
            loginTask.execute();
        } else if (pendingScanType instanceof QrScannerIntentData.QrUuidResult) {
            // QrUuidResult asks the server whether the code is for pay or for login; each case
            // needs the matching scannerOptions permission.
            QrCodeInfoTask loginTask = new QrCodeInfoTask(activity, ((QrScannerIntentData) this.data).getGameId(), ((QrScannerIntentData.QrUuidResult) pendingScanType).uuid, new ResultCallback2<QrScannerResponse>() {
                @Override
                public void onFailure(ErrorCode error, String info) {
                    showErrorDialog(info);
                }

                @Override
                public void onSuccess(QrScannerResponse payQrCodeInfo) {
                    switch (payQrCodeInfo.type) {
                        case QRCODE_PAY:
                            // scannerOptions is checked for null here, as in handleLoginSuccess
                            // and fetchOrder.
                            if (((QrScannerIntentData) data).scannerOptions != null && ((QrScannerIntentData) data).scannerOptions.isAllowPay()) {
                                // Request 2; onActivityResult ends with code 8 when this page
                                // returns a PaySuccessResult.
                                ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.ScanCodePayActivity, new QrCodePayData(new IntentData.CommonData(((QrScannerIntentData) data).getGameId(), "webPay", ((QrScannerIntentData) data).getMpayConfig()), new QrCodePayData.OrderPay(payQrCodeInfo)), null, Integer.valueOf(2));
                            } else {
                                finishWithCode(6);//不允许二维码支付
                            }
                            break;
                        case QRCODE_LOGIN:
                            if (((QrScannerIntentData) data).scannerOptions != null && ((QrScannerIntentData) data).scannerOptions.isAllowLogin()) {
                                // The response's gameId is replaced with the scene from onCreate
                                // before the login-required check and the login page use it.
                                payQrCodeInfo.gameId = gameId;
                                handleQrCodeLogin(payQrCodeInfo);
                            } else {
                                finishWithCode(5);//不允许二维码登录
                            }
                            break;
                    }
                }
            });
            // The task is tagged with the same scene value that was read in onCreate.
            loginTask.withScene(gameId);
            loginTask.execute();
        } else if (pendingScanType instanceof QrScannerIntentData.QrActionResult) {
            // QrActionResult looks up the code through ConfirmApi and converts the result to a
            // QrScannerResponse for the pay page, request 2.
            ConfirmApi.getInstance().getQrCodeInfo(((QrScannerIntentData.QrActionResult) pendingScanType).id, new ConfirmApiCallback() {
                @Override
                public void onFailed(int code, String errorMsg) {
                    Logger2.log("getQrCodeInfo onFailed: " + code + " " + errorMsg);
                    showErrorDialog(errorMsg);
                }

                @Override
                public void onSuccess(PayQrCodeInfo qrCodeInfo) {
                    Logger2.log("getQrCodeInfo onSuccess: " + qrCodeInfo);
                    QrScannerResponse scannerResult = QrScannerResponse.fromQrCodeInfo(qrCodeInfo);
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.ScanCodePayActivity, new QrCodePayData(new IntentData.CommonData(((QrScannerIntentData) data).getGameId(), "webPay", ((QrScannerIntentData) data).getMpayConfig()), new QrCodePayData.OrderPay(scannerResult)), null, Integer.valueOf(2));
                }
            });
        } else {
            (new EmptyResult()).finishActivity(activity);
        }
    }

    @Override
    public boolean isBackEnabled() {
        // Each call ends the page with code 3 before returning the base class's answer.
        finishWithCode(3);
        return super.isBackEnabled();
    }

    @Override
    public boolean isInterceptTouch() {
        // Like isBackEnabled, each call finishes with code 3 before returning the base class's
        // answer.
        finishWithCode(3);
        return super.isInterceptTouch();
    }

    private boolean shouldRequireLogin() {
        // Login is required if the device info, device id, device token or stored login account is
        // missing, or if the account lacks either extension flag. Only the case with everything
        // present and both flags set returns false.
        final LoginAccount currentAccount = dataHelper.accountStore().getByKey("login");
        final DeviceInfo deviceInfo = dataHelper.deviceStore().load();
        if (deviceInfo == null || deviceInfo.deviceId == null || deviceInfo.deviceToken == null || currentAccount == null) {
            return true;
        }
        if (!currentAccount.extFlagOne || !currentAccount.extFlagTwo) {
            return true;
        }
        return false;
    }

    /**
     * Created in onCreate after the payload checks pass, and used to read account, device and
     * config stores.
     */
    private PayConfigLoader dataHelper;

    private void finishAndLogoutIfChanged() {
        // The page finishes first, so it still closes when the logout check below is skipped.
        activity.finish();
        // This is null when onCreate bailed out early, so no logout check is possible then.
        if (dataHelper == null) {
            return;
        }
        final LoginAccount currentAccount = dataHelper.accountStore().getByKey("login");
        // A logout is reported only if the starting account had extFlagTwo and the stored login
        // account is now gone or has a different non-null name. For example, starting as A with
        // the flag and now stored as B reports A's userId. Now stored with a null name reports
        // nothing.
        final boolean logout = (loginRecord != null && loginRecord.extFlagTwo && (currentAccount == null || (currentAccount.account != null && !currentAccount.account.equals(loginRecord.account))));
        if (logout) {
            ((QrScannerIntentData) data).callback.onLogout(loginRecord.userId, false);
        }
    }


    /**
     * parseIntent delegates here. Any override must return a QrScannerIntentData, because data is
     * cast to that type throughout the class.
     */
    protected QrScannerIntentData createIntentData(Intent intent) {
        return new QrScannerIntentData(intent);
    }
}
