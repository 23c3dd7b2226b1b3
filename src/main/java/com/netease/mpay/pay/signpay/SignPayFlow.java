/*
 * Pays an order through the channel named in the intent, then waits for the outcome on the shared
 * result screens. onCreate checks the stored device and account, the channel's availability and
 * any needed app, then either pays in place (epay, or ecard with enough balance) or launches the
 * channel's activity with request code 4. Outcomes from launched activities and from in-place
 * calls all end in finishWithResult, which shows a success or failure page or falls back to
 * polling the order. This class reaches the controller only through getController, which passes no
 * sign method, so its queue can hold only the pay task.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PayChannelData;
import com.netease.mpay.intent.PayChannelData2;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.order.ConfirmTask;
import com.netease.mpay.order.OrderTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.server.response.BaseResponse2;
import com.netease.mpay.server.response.EcardStatusResp;
import com.netease.mpay.server.response.ErrorResp;
import com.netease.mpay.view.sign.SignResultPage;

public class SignPayFlow extends SignFlowBase<PayChannelData> {


    public SignPayFlow(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected PayChannelData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        // A PayResult is mapped through its status code; any other or missing result polls the
        // order status instead.
        super.onActivityResult(requestCode, resultCode, data, result);
        if (result instanceof PayResult) {
            finishWithResult(((PayResult) result).payStatus);
        } else {
            getController().showQueryDialog();
        }
    }

    // The pay result codes (PayResultNotifier): 0 paid, 1 error, 3 logout, 4 cancel: failed, anything else (2 unknown):
    // query the result again
    private void finishWithResult(int resultCode) {
        switch (resultCode) {
            case 0:
                getController().showResultView(new ViewSpec(SignResultPage.ResultType.SIGN_PAY_SUCCESS));
                break;
            case 1:
            case 3:
            case 4:
                getController().showResultView(new ViewSpec(SignResultPage.ResultType.SIGN_PAY_FAILURE));
                break;
            default:
                getController().showQueryDialog();
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The payment starts from onCreate, so every early return below ends the flow on a
        // failure page instead of launching a channel.
        PayConfigLoader payConfig = new PayConfigLoader(activity, data.getGameId());
        DeviceInfo device = payConfig.getDeviceDao().getDevice();
        String deviceId = device != null ? device.deviceId : null;
        LoginAccount securityLoginAccount = payConfig.getAccountDao().getAccount(data.getUserType());
        String notInstallMessage = null;
        // A missing device id, a missing account, or an account without both its account name and
        // user id is shown as an expired login.
        if (TextUtils.isEmpty(deviceId) || securityLoginAccount == null || TextUtils.isEmpty(securityLoginAccount.account) || TextUtils.isEmpty(securityLoginAccount.userId)) {
            getController().showResultView(new ViewSpec(SignResultPage.ResultType.SIGN_PAY_FAILURE).withMessage(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again)));
            return;
        }
        if (data.payChannel == null || !data.payChannel.isAvailable()) {
            getController().showResultView(new ViewSpec(SignResultPage.ResultType.SIGN_PAY_FAILURE).withMessage(PluginHelper.getText(activity, R.string.netease_mpay__network_err_server)));
            return;
        }
        // Only the weixinpay and tenpay types need an installed app; other channel types skip the
        // check.
        if ("weixinpay".equals(data.payChannel.type) && !PackageUtils.isWeChatInstalled(activity)) {
            notInstallMessage = PluginHelper.getText(activity, R.string.netease_mpay__sign_pay_weixin_not_install);
        } else if ("tenpay".equals(data.payChannel.type) && !PackageUtils.isQqOrQqLiteInstalled(activity)) {
            notInstallMessage = PluginHelper.getText(activity, R.string.netease_mpay__sign_pay_qq_not_install);
        }
        if (!TextUtils.isEmpty(notInstallMessage)) {
            getController().showResultView(new ViewSpec(SignResultPage.ResultType.SIGN_PAY_FAILURE).withMessage(notInstallMessage));
            return;
        }

        // Built once and shared by every branch, whether it pays in place or launches an activity.
        PayChannelData2 payChannelData = new PayChannelData2(data.getCommonData(), securityLoginAccount.userId, data.orderId, data.payChannel, false);
        if (data.payChannel.type.equals("epay")) {
            payByEpay(securityLoginAccount.account, payChannelData);
        } else if (data.payChannel.type.equals("ecard") && !data.payChannel.isEcardLowBalance()) {
            payByEcard(securityLoginAccount.account, payChannelData);
        } else {
            ActivityLauncher.ActivityName activityName = PayChannelUtils.getPayActivity(data.payChannel.type, false);
            // An unknown channel is only logged; no page is shown.
            if (activityName != null) {
                ActivityLauncher.launch(activity, activityName, payChannelData, null, 4);
            } else {
                Logger2.log("Unknown channel: " + data.payChannel.type);
            }
        }
    }

    /**
     * Receives the account name from onCreate under the name userId. The order task's reply picks
     * the route: an empty reply is handed to EpayPayHandler as a full response, and otherwise its
     * message becomes the pay URL for EpayActivity, whose result comes back through
     * onActivityResult.
     */
    protected void payByEpay(String userId, final PayChannelData2 payChannelData) {
        new OrderTask(activity, data.getGameId(), data.getUserType(), userId, payChannelData.orderId, new ResultCallback2<ErrorResp>() {
            @Override
            public void onSuccess(ErrorResp errorResp) {
                if (errorResp.isEmpty()) {
                    new EpayPayHandler(activity, new EpayPayHandler.EpayResultListener() {
                        @Override
                        public void onFailure() {
                            // A handler failure counts as unknown (2), so the order is polled
                            // instead of being shown as failed.
                            finishWithResult(2);
                        }

                        @Override
                        public void onSuccess() {
                            finishWithResult(0);
                        }
                    }).startPay((BaseResponse2) errorResp);
                } else {
                    ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.EpayActivity, payChannelData.setPayUrl(errorResp.message), null, 4);
                }
            }

            @Override
            public void onError(ErrorCode errorCode, String message) {
                // A failed order request shows the failure page (code 1).
                finishWithResult(1);
            }
        }).start();
    }


    private void payByEcard(String userId, final PayChannelData2 payChannelData) {
        // onNull falls back to the ecard page; a status reply is mapped to a pay result code instead.
        new ConfirmTask(activity, data.getGameId(), data.getUserType(), userId, payChannelData.orderId, new ConfirmTask.ConfirmCallback() {
            @Override
            public void onNull() {
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.EcardActivity, payChannelData, null, 4);
            }

            @Override
            public void onSuccess(EcardStatusResp resp) {
                if (resp.isSuccess()) {
                    finishWithResult(0);
                } else if (resp.isFailure()) {
                    finishWithResult(1);
                } else {
                    finishWithResult(2);
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                // A request error counts as a failure (1), not as unknown.
                finishWithResult(1);
            }
        }).start();
    }

    /**
     * Always passes a null sign method, so a first call builds a queue with only the pay task, or
     * an empty queue when orderId is empty.
     */
    private SignFlowController getController() {
        return obtainController(null, data.orderId);
    }

    protected PayChannelData createIntentData(Intent intent) {
        return new PayChannelData(intent);
    }
}
